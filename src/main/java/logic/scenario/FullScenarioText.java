/*
 * Caches the eight text renderings of one FullScenario, one slot per representation, each computed
 * on its first request. Every public getter passes a fixed slot index to get, which first rebinds
 * the cache to the given scenario and empties all slots when that scenario is a different object,
 * so filled slots belong to the scenario held in full.
 */
package logic.scenario;

/**
 * This class caches the text representations of a FullScenario.
 * They are computed lazily.
 */

public final class FullScenarioText {
  private FullScenario full;
  /**
   * Slot i holds the text for index i of get, for example slot 4 for the circumscribed scenario;
   * null means not computed yet.
   */
  private final String[] strings;

  /**
   * Discards all cached text representations.
   */
  public void clear() {
    for (int i=0; i<strings.length; i++) {strings[i] = null;}
  }

  private String get(FullScenario arg, int index, boolean verbose) {
    if (arg == null) {return null;}

    // Identity comparison: even an equal but distinct scenario object discards every cached
    // string.
    if (arg != full) {
      full = arg;
      clear();
    }

    if (strings[index] == null) {
      switch (index) {
      case 0:
        strings[index] = full.original.toString(verbose);
        break;
      case 1:
        strings[index] = full.lsd.toString(verbose);
        break;
      case 2:
        strings[index] = full.instantiated.toString(verbose);
        break;
      case 3:
        strings[index] = full.expanded.toString(verbose);
        break;
      case 4:
        // The circumscribed scenario is built on demand and stored back into the FullScenario, so
        // writetex and later calls reuse it.
        if (full.circumscribed == null) {full.circumscribed = new CircumscribedScenario(full.expanded, full.occdef);}
        strings[index] = full.circumscribed.toString(verbose);
        break;
      case 5:
        strings[index] = full.internal.toString(verbose);
        break;
      case 6:
        // With no occlusion definition the slot gets a fixed message instead of a rendering.
        strings[index] = (full.occdef == null) ? "No features are occluded" : full.occdef.toString(verbose);
        break;
      case 7:
        strings[index] = full.original.contextString(verbose);
        break;
      }
    }

    return strings[index];
  }

  public String getCurrent(FullScenario arg,boolean verbose)
  {return get(arg,0,verbose);}

  public String getLsd(FullScenario arg,boolean verbose)
  {return get(arg,1,verbose);}

  public String getInstantiated(FullScenario arg,boolean verbose)
  {return get(arg,2,verbose);}

  public String getExpanded(FullScenario arg,boolean verbose)
  {return get(arg,3,verbose);}

  public String getCircumscribed(FullScenario arg,boolean verbose)
  {return get(arg,4,verbose);}

  public String getInternal(FullScenario arg,boolean verbose)
  {return get(arg,5,verbose);}

  public String getOccdef(FullScenario arg,boolean verbose)
  {return get(arg,6,verbose);}

  public String getContext(FullScenario arg,boolean verbose)
  {return get(arg,7,verbose);}

  public FullScenarioText(FullScenario arg)
    {strings = new String[8];
     full = arg;}

  public FullScenarioText()
    {strings = new String[8];
     full = null;}
}
