package logic.value;

/**
 * The set type NormalValueDomain gives domains of at most 6 values. It is a NormalValueSet, so
 * it mixes freely with the plain bitmask sets of the same domain.
 */
final class TinyValueSet extends NormalValueSet
{
  /**
   * Adds nothing to NormalValueSet; both constructors pass their arguments through.
   */
  TinyValueSet(ValueDomain domain, boolean initialised)
  {
    super(domain, initialised);
  }

  TinyValueSet(NormalValue singleelement, ValueDomain domain)
  {
    super(singleelement, domain);
  }
}
