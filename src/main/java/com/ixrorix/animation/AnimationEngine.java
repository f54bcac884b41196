/*
 * Turns a line of text into an Adventure Component with a time-based effect. A shared frame
 * counter, advanced by tick, is divided by a per-line speed to get a phase, and render resolves
 * placeholders before choosing an effect by type name. The colour effects strip tags, then colour
 * the plain text code point by code point. Frames and hex colours come from settings built by
 * from, with default colours when none are given. A blank or unknown type, a speed of zero or
 * less, or disabled settings give plain MiniMessage output.
 */
package com.ixrorix.animation;

import com.ixrorix.placeholder.PlaceholderEngine;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class AnimationEngine {
    private final MiniMessage mini=MiniMessage.miniMessage();
    private final PlaceholderEngine placeholders;
    /**
     * Only tick changes this, so it counts the ticks since the engine was built.
     */
    private long frame;
    public AnimationEngine(JavaPlugin plugin, PlaceholderEngine placeholders){this.placeholders=placeholders;}
    public void tick(){ frame++; }
    public long frame(){return frame;}
    public Component render(Player p,String raw,String type,int speed){return render(p,raw,type,speed,null);}
    /**
     * At frame 12 with speed 5, the phase is 2, so blink shows the text and hides it on odd
     * phases, switching every 5 ticks. Settings from a missing config section are disabled and
     * turn the effect off entirely.
     */
    public Component render(Player p,String raw,String type,int speed,AnimationSettings settings){String clean=placeholders.apply(p,raw==null?"":raw); if(settings!=null&&!settings.enabled()) return mini.deserialize(clean); if(type==null||type.isBlank()||speed<=0)return mini.deserialize(clean); long phase=frame/Math.max(1,speed); return switch(type.toLowerCase(Locale.ROOT)){case"rainbow"->gradient(clean,phase,true,settings);case"shimmer"->shimmer(clean,phase,settings);case"pulse"->pulse(clean,phase,settings);case"typewriter"->typewriter(clean,phase);case"wave"->wave(clean,phase,settings);case"gradient"->gradient(clean,phase,false,settings);case"custom","frames"->customFrame(p,clean,phase,settings);case"blink"->phase%2==0?mini.deserialize(clean):Component.empty();default->mini.deserialize(clean);};}
    /**
     * The frame is picked by phase modulo the frame count, so with 3 frames phase 7 shows frame 1.
     * The line's own text is used only when there are no frames.
     */
    private Component customFrame(Player p,String raw,long phase,AnimationSettings s){if(s==null||s.frames().isEmpty())return mini.deserialize(raw);return mini.deserialize(placeholders.apply(p,s.frames().get((int)(phase%s.frames().size()))));}
    /**
     * Each code point sits at position i/(n-1), plus a shift of (phase%120)/120, wrapped into
     * [0,1), so the gradient scrolls one full cycle every 120 phases. With 5 characters at phase
     * 30, the first character sits at 0.25. Any bold tag makes every character bold, and other
     * formatting is lost.
     */
    private Component gradient(String text,long phase,boolean rainbow,AnimationSettings s){String plain=stripTags(text);if(plain.isEmpty())return Component.empty();List<int[]>c=s==null?List.of(new int[]{0,229,255},new int[]{124,77,255}):s.colors();if(c.isEmpty())c=List.of(new int[]{0,229,255},new int[]{124,77,255});Component out=Component.empty();int n=Math.max(1,plain.codePointCount(0,plain.length()));int i=0;double shift=(phase%120)/120.0;for(int off=0;off<plain.length();){int cp=plain.codePointAt(off);float p=(float)i/Math.max(1,n-1);double pos=(p+shift)%1.0;int[]rgb=rainbow?rainbowColor(pos):interpolate(c,pos);Component part=Component.text(new String(Character.toChars(cp))).color(TextColor.color(rgb[0],rgb[1],rgb[2]));if(hasBold(text))part=part.decorate(TextDecoration.BOLD);out=out.append(part);off+=Character.charCount(cp);i++;}return out;}
    // A bright highlight sweeps across the text, fading over three characters on either side.
    private Component shimmer(String text,long phase,AnimationSettings s){String plain=stripTags(text);if(plain.isEmpty())return Component.empty();int[]base=s!=null&&!s.colors().isEmpty()?s.colors().get(0):new int[]{0,229,255};int[]hi=s!=null&&s.colors().size()>1?s.colors().get(1):new int[]{255,255,255};Component out=Component.empty();int n=Math.max(1,plain.codePointCount(0,plain.length()));for(int off=0,i;off<plain.length();){int cp=plain.codePointAt(off);i=plain.codePointCount(0,off);double center=(phase%Math.max(1,n+4))-2;double d=Math.abs(i-center);double strength=Math.max(0,1-(d/3.0));int[]rgb=mix(base,hi,strength);Component part=Component.text(new String(Character.toChars(cp))).color(TextColor.color(rgb[0],rgb[1],rgb[2]));if(hasBold(text))part=part.decorate(TextDecoration.BOLD);out=out.append(part);off+=Character.charCount(cp);}return out;}
    /**
     * Even phases keep the original formatting, and odd phases show plain text in the first
     * configured colour, or grey if none is set.
     */
    private Component pulse(String text,long phase,AnimationSettings s){if(phase%2==0)return mini.deserialize(text);int[]dim=s!=null&&!s.colors().isEmpty()?s.colors().get(0):new int[]{128,128,128};return colorize(stripTags(text),dim,hasBold(text));}
    /**
     * Character i takes colour (i+phase) mod the colour count, so the colours shift one character
     * per phase. With 3 colours at phase 4, the first character gets colour 1.
     */
    private Component wave(String text,long phase,AnimationSettings s){String plain=stripTags(text);List<int[]>c=s==null?List.of(new int[]{0,229,255},new int[]{124,77,255},new int[]{255,255,255}):s.colors();if(c.isEmpty())c=List.of(new int[]{0,229,255},new int[]{124,77,255},new int[]{255,255,255});Component out=Component.empty();int i=0;for(int off=0;off<plain.length();){int cp=plain.codePointAt(off);int[]rgb=c.get((i+(int)phase)%c.size());Component part=Component.text(new String(Character.toChars(cp))).color(TextColor.color(rgb[0],rgb[1],rgb[2]));if(hasBold(text))part=part.decorate(TextDecoration.BOLD);out=out.append(part);off+=Character.charCount(cp);i++;}return out;}
    /**
     * Reveals phase+1 chars of the stripped text and then stays fully shown, without restarting.
     */
    private Component typewriter(String text,long phase){String plain=stripTags(text);int visible=Math.min(plain.length(),(int)phase+1);return mini.deserialize(plain.substring(0,Math.max(0,visible)));}
    private Component colorize(String text,int[]rgb,boolean bold){Component c=Component.text(text).color(TextColor.color(rgb[0],rgb[1],rgb[2]));return bold?c.decorate(TextDecoration.BOLD):c;}
    /**
     * Maps p onto the gaps between colours. With 3 colours and p=0.75, x is 1.5, so i is 1 and t
     * is 0.5, giving the midpoint of colours 1 and 2. Capping i at size-2 keeps p=1 inside the
     * last gap.
     */
    private int[] interpolate(List<int[]>c,double p){if(c.size()==1)return c.get(0);double x=p*(c.size()-1);int i=Math.min(c.size()-2,Math.max(0,(int)Math.floor(x)));double t=x-i;return mix(c.get(i),c.get(i+1),t);}
    /**
     * The hue follows p, with saturation fixed at 0.85 and brightness at 1.
     */
    private int[] rainbowColor(double p){Color c=Color.getHSBColor((float)p,.85f,1f);return new int[]{c.getRed(),c.getGreen(),c.getBlue()};}
    /**
     * Clamping t to [0,1] keeps each channel between the two input values.
     */
    private int[] mix(int[]a,int[]b,double t){t=Math.max(0,Math.min(1,t));return new int[]{(int)Math.round(a[0]+(b[0]-a[0])*t),(int)Math.round(a[1]+(b[1]-a[1])*t),(int)Math.round(a[2]+(b[2]-a[2])*t)};}
    /**
     * Removes any text between < and >, whether or not it is a real tag.
     */
    private String stripTags(String s){return s.replaceAll("<[^>]+>","");}
    private boolean hasBold(String s){return s.contains("<bold>")||s.contains("<b>");}
    /**
     * Inside an existing section, enabled defaults to true. Colour entries that are not valid hex
     * are skipped rather than failing the whole list.
     */
    public static AnimationSettings from(FileConfiguration c,String path){ConfigurationSection s=c.getConfigurationSection(path);if(s==null)return AnimationSettings.disabled();boolean e=s.getBoolean("enabled",true);List<String>frames=s.getStringList("frames");List<int[]>colors=new ArrayList<>();for(String hex:s.getStringList("colors")){int[]rgb=parseHex(hex);if(rgb!=null)colors.add(rgb);}return new AnimationSettings(e,frames,colors);}
    /**
     * Removes every #, then requires exactly six hex digits in either case, so "#00E5FF" gives 0,
     * 229, 255.
     */
    private static int[] parseHex(String v){if(v==null)return null;String x=v.trim().replace("#","");if(!x.matches("(?i)[0-9a-f]{6}"))return null;return new int[]{Integer.parseInt(x.substring(0,2),16),Integer.parseInt(x.substring(2,4),16),Integer.parseInt(x.substring(4,6),16)};}
    public record AnimationSettings(boolean enabled,List<String>frames,List<int[]>colors){public static AnimationSettings disabled(){return new AnimationSettings(false,List.of(),List.of());}}
}
