package logic.base;

import java.io.Serializable;

import logic.value.Value;
import logic.value.ValueDomain;

/**
 *  This is the abstract supertype for all features.
 */
public abstract class Feature implements Serializable {
  
  /**
   * Public and final: name and domain are fixed at construction.
   */
  public final String symbol;
  public final ValueDomain domain;

  public ValueDomain getDomain () {return domain;}

  /** By default, a feature is not durational.
   */
  public boolean isDurational () {return false;}

  /**
   *  @return true iff this is a function symbol; false by default.
   */
  public boolean isFunction () {return false;}

  /**
   *  @return The default value of a durational feature; null by default.
   */
  public Value getDurationalDefault () {return null;}

  public abstract void appendTexSymbolArgsDomain (StringBuffer tishe);

  /**
   * The symbol is passed through TexTools.quote before being placed in a sans-serif TeX group.
   */
  public void appendTexSymbol (StringBuffer tishe) {
    tishe.append("\\textsf{").append(TexTools.quote(symbol)).append("}");
  }


  public Feature (String symbol, ValueDomain domain) {
    this.symbol = symbol;
    this.domain = domain;
  }
}
