package util.gui;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Set;

/** A class to deal with GUI preferences.  */
public class GUIPreferences extends Observable implements Serializable
{
 /**
  * Raw maps from identifier string to FontInfo, ColorInfo, IntegerInfo or BooleanInfo
  * respectively. The getters and changers cast on that assumption.
  */
 private final Map fontmap=new HashMap();
 private final Map colormap=new HashMap();
 private final Map integermap=new HashMap();
 private final Map booleanmap=new HashMap();

 /** Copies all preference entries from preferences cp to this preference
   * set, and marks this set as changed.  Observers are not notified here.
   */
 public void copyfrom(GUIPreferences cp)
 {
  // Each entry is copied through the Info copy constructor, so later changes to cp do not affect
  // this set. Keys already here and absent from cp are kept, and duplicates are overwritten by
  // cp's entry.
  for (Map.Entry entry : (Set<Map.Entry>)cp.fontmap.entrySet()) {
   fontmap.put(entry.getKey(),
     new FontInfo((FontInfo)(entry.getValue())));}
  for (Map.Entry entry : (Set<Map.Entry>)cp.colormap.entrySet()) {
   colormap.put(entry.getKey(),
     new ColorInfo((ColorInfo)(entry.getValue())));}
  for (Map.Entry entry : (Set<Map.Entry>)cp.integermap.entrySet()) {
   integermap.put(entry.getKey(),
     new IntegerInfo((IntegerInfo)(entry.getValue())));}
  for (Map.Entry entry : (Set<Map.Entry>)cp.booleanmap.entrySet()) {
   booleanmap.put(entry.getKey(),
     new BooleanInfo((BooleanInfo)(entry.getValue())));}
  // setChanged without notifyObservers means observers only hear of the copy at the caller's next
  // notifyObservers call.
  setChanged();
 }


 /** Gets a font by its identifier.
   * @param identifier The identifier for this font parameter.
   * @exception IllegalArgumentException If there is a key error.
   */
 public Font getFont(String identifier)
 {
  Object o=fontmap.get(identifier);
  if (o==null)
   throw new IllegalArgumentException("Font key "+identifier+" is undefined.");
  return ((FontInfo)o).current;
 }

 /** Gets a color by its identifier.
   * @param identifier The identifier for this color parameter.
   * @exception IllegalArgumentException If there is a key error.
   */
 public Color getColor(String identifier)
 {
  Object o=colormap.get(identifier);
  if (o==null)
   throw new IllegalArgumentException("Color key "+identifier+" is undefined.");
  return ((ColorInfo)o).current;
 }

 /** Gets an integer by its identifier.
   * @param identifier The identifier for this integer parameter.
   * @exception IllegalArgumentException If there is a key error.
   */
 public int getInteger(String identifier)
 {
  Object o=integermap.get(identifier);
  if (o==null)
   throw new IllegalArgumentException("Integer key "+identifier+" is undefined.");
  return ((IntegerInfo)o).current;
 }

 /** Gets a boolean by its identifier.
   * @param identifier The identifier for this boolean parameter.
   * @exception IllegalArgumentException If there is a key error.
   */
 public boolean getBoolean(String identifier)
 {
  Object o=booleanmap.get(identifier);
  if (o==null)
   throw new IllegalArgumentException("Boolean key "+identifier+" is undefined.");
  return ((BooleanInfo)o).current;
 }

 /**
  * These package-private accessors return the mutable holder itself, so callers in this package
  * can change the current value without setChanged being called.
  */
 FontInfo getFontInfo(String identifier)
 {
  Object o=fontmap.get(identifier);
  if (o==null)
   throw new IllegalArgumentException("Font key "+identifier+" is undefined.");
  return (FontInfo)o;
 }

 ColorInfo getColorInfo(String identifier)
 {
  Object o=colormap.get(identifier);
  if (o==null)
   throw new IllegalArgumentException("Color key "+identifier+" is undefined.");
  return (ColorInfo)o;
 }

 IntegerInfo getIntegerInfo(String identifier)
 {
  Object o=integermap.get(identifier);
  if (o==null)
   throw new IllegalArgumentException("Integer key "+identifier+" is undefined.");
  return (IntegerInfo)o;
 }

 BooleanInfo getBooleanInfo(String identifier)
 {
  Object o=booleanmap.get(identifier);
  if (o==null)
   throw new IllegalArgumentException("Boolean key "+identifier+" is undefined.");
  return (BooleanInfo)o;
 }

 /** Returns an iterator over the keys that correspond to font values. */
 public Iterator getFontKeys()
 {return fontmap.keySet().iterator();}

 /** Returns an iterator over the keys that correspond to color values. */
 public Iterator getColorKeys()
 {return colormap.keySet().iterator();}

 /** Returns an iterator over the keys that correspond to integer values. */
 public Iterator getIntegerKeys()
 {return integermap.keySet().iterator();}

 /** Returns an iterator over the keys that correspond to boolean values. */
 public Iterator getBooleanKeys()
 {return booleanmap.keySet().iterator();}

 /** Changes a font by its identifier.
   * @param identifier The identifier for this font parameter.
   * @param f The new font value.
   * @exception IllegalArgumentException If there is a key error.
   */
 public void changeFont(String identifier,Font f)
 {
  // This throws IllegalArgumentException for an unknown key, so a key can only be changed after
  // its default has been registered.
  FontInfo fo=(FontInfo)fontmap.get(identifier);
  if (fo==null)
   throw new IllegalArgumentException("Font key "+identifier+" is undefined.");
  fo.current=f;
  // The change is flagged but not broadcast; the caller must call notifyObservers for observers to
  // see it.
  setChanged();
 }

 /** Changes a color by its identifier.
   * @param identifier The identifier for this color parameter.
   * @param c The new color value.
   * @exception IllegalArgumentException If there is a key error.
   */
 public void changeColor(String identifier,Color c)
 {
  ColorInfo co=(ColorInfo)colormap.get(identifier);
  if (co==null)
   throw new IllegalArgumentException("Color key "+identifier+" is undefined.");
  co.current=c;
  setChanged();
 }

 /** Changes an integer by its identifier.
   * @param identifier The identifier for this integer parameter.
   * @param val The new integer value.
   * @exception IllegalArgumentException If there is a key error.
   */
 public void changeInteger(String identifier,int val)
 {
  IntegerInfo i=(IntegerInfo)integermap.get(identifier);
  if (i==null)
   throw new IllegalArgumentException("Integer key "+identifier+" is undefined.");
  i.current=val;
  setChanged();
 }

 /** Changes a boolean by its identifier.
   * @param identifier The identifier for this boolean parameter.
   * @param val The new boolean value.
   * @exception IllegalArgumentException If there is a key error.
   */
 public void changeBoolean(String identifier,boolean val)
 {
  BooleanInfo i=(BooleanInfo)booleanmap.get(identifier);
  if (i==null)
   throw new IllegalArgumentException("Boolean key "+identifier+" is undefined.");
  i.current=val;
  setChanged();
 }

 /** Sets a default font.
   * @param identifier The code for this font parameter.
   * @param readablename A readable name for this font parameter.
   * @param current The default value of this font parameter.
   * @param help A string that gives help about this option.
   */
 public synchronized void setDefaultFont(String identifier,String readablename,
   Font current,String help)
 {
  // A key registered twice keeps its first definition, so repeated default calls never overwrite a
  // user's current value.
  if (fontmap.get(identifier)==null) {
   fontmap.put(identifier,new FontInfo(identifier,readablename,current,
     current,help));
   setChanged();
  }
 }

 /** Sets a default color.
   * @param identifier The code for this color parameter.
   * @param readablename A readable name for this color parameter.
   * @param c The default value of this color.
   * @param help A string that gives help about this option.
   */
 public synchronized void setDefaultColor(String identifier,String readablename,
   Color c,String help)
 {
  if (colormap.get(identifier)==null) {
   colormap.put(identifier,new ColorInfo(identifier,readablename,c,
     c,help));
   setChanged();
  }
 }

 /** Sets a default integer.
   * @param identifier The code for this parameter.
   * @param readablename A readable name for this parameter.
   * @param min The minimum value this paramter may assume.
   * @param current The default value of this integer parameter.
   * @param max The maximum value this paramter may assume.
   * @param help A string that gives help about this option.
   */
 public synchronized void setDefaultInteger(String identifier,String readablename,
   int min,int current,int max,String help)
 {
  // The range is stored but never enforced here; changeInteger accepts any value, even one outside
  // min to max.
  if (integermap.get(identifier)==null) {
   integermap.put(identifier,new IntegerInfo(identifier,readablename,min,
     current,max,current,help));
   setChanged();
  }
 }

 /** Sets a default boolean.
   * @param identifier The code for this parameter.
   * @param readablename A readable name for this parameter.
   * @param b The default value of this boolean parameter.
   * @param help A string that gives help about this option.
   */
 public synchronized void setDefaultBoolean(String identifier,String readablename,
   boolean b,String help)
 {
  if (booleanmap.get(identifier)==null) {
   booleanmap.put(identifier,new BooleanInfo(identifier,readablename,b,
     b,help));
   setChanged();
  }
 }

 /** Creates an empty preference set.
   * @see #GUIPreferences(GUIPreferences cp)
   */
 public GUIPreferences() {}

 /** Creates a copy of the preference set cp.
   * @see #copyfrom(GUIPreferences cp)
   */
 public GUIPreferences(GUIPreferences cp)
 {copyfrom(cp);}


 /**
  * A single preference entry: identifier and labels are fixed, and subclasses hold the mutable
  * current value together with the default.
  */
 public abstract static class PrefInfo implements Serializable
 {
  final String identifier,readablename,help;

  /** Resets a parameter to its default value, and returns true if
    * it isn't already the default value.
    */
  public abstract boolean reset();

  /** Copies the value with the same identifier from cp, and returns true
    * if the current value is changed, and false otherwise.
    */
  public abstract boolean copyfrom(GUIPreferences cp);

  public PrefInfo(String i,String r,String h)
  {identifier=i; readablename=r; help=h;}
 }

 static class IntegerInfo extends PrefInfo
 {
  final int min; int current;
  final int max,def;

  public String toString()
  {return "IntegerInfo["+identifier+","+current+","+def+"]";}

  public boolean reset()
  {
   if (current!=def) {current=def; return true;}
   return false;
  }

  /**
   * A key missing from cp is treated as no change, not as an error.
   */
  public boolean copyfrom(GUIPreferences cp)
  {
   try {
    int val=cp.getInteger(identifier);
    if (current!=val) {current=val; return true;}
    return false;
   }
   catch (IllegalArgumentException e) {return false;}
  }

  IntegerInfo(String i,String r,int min1,int c,int max1,int d,String h)
  {super(i,r,h); min=min1; current=c; max=max1; def=d;}

  IntegerInfo(IntegerInfo cp)
  {super(cp.identifier,cp.readablename,cp.help); min=cp.min;
   current=cp.current; max=cp.max; def=cp.def;}
 }

 static class BooleanInfo extends PrefInfo
 {
  boolean current; final boolean def;

  public String toString()
  {return "BooleanInfo["+identifier+","+current+","+def+"]";}

  public boolean reset()
  {
   if (current!=def) {current=def; return true;}
   return false;
  }

  public boolean copyfrom(GUIPreferences cp)
  {
   try {
    boolean val=cp.getBoolean(identifier);
    if (current!=val) {current=val; return true;}
    return false;
   }
   catch (IllegalArgumentException e) {return false;}
  }

  BooleanInfo(String i,String r,boolean c,boolean d,String h)
  {super(i,r,h); current=c; def=d;}

  BooleanInfo(BooleanInfo cp)
  {super(cp.identifier,cp.readablename,cp.help); current=cp.current; def=cp.def;}
 }

 static class FontInfo extends PrefInfo
 {
  Font current; final Font def;

  public String toString()
  {return "FontInfo["+identifier+","+current+","+def+"]";}

  public boolean reset()
  {
   // equals is called on current, so a null current font, for example one set through changeFont,
   // throws NullPointerException here.
   if (!current.equals(def)) {current=def; return true;}
   return false;
  }

  public boolean copyfrom(GUIPreferences cp)
  {
   try {
    Font val=cp.getFont(identifier);
    if (!current.equals(val)) {current=val; return true;}
    return false;
   }
   catch (IllegalArgumentException e) {return false;}
  }

  FontInfo(String i,String r,Font c,Font d,String h)
  {super(i,r,h); current=c; def=d;}

  FontInfo(FontInfo cp)
  {super(cp.identifier,cp.readablename,cp.help); current=cp.current; def=cp.def;}
 }

 static class ColorInfo extends PrefInfo
 {
  Color current; final Color def;

  public String toString()
  {return "ColorInfo["+identifier+","+current+","+def+"]";}

  public boolean reset()
  {
   if (!current.equals(def)) {current=def; return true;}
   return false;
  }

  public boolean copyfrom(GUIPreferences cp)
  {
   try {
    Color val=cp.getColor(identifier);
    if (!current.equals(val)) {current=val; return true;}
    return false;
   }
   catch (IllegalArgumentException e) {return false;}
  }

  ColorInfo(String i,String r,Color c,Color d,String h)
  {super(i,r,h); current=c; def=d;}

  ColorInfo(ColorInfo cp)
  {super(cp.identifier,cp.readablename,cp.help); current=cp.current; def=cp.def;}
 }
}
