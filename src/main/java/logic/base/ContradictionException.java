package logic.base;

/**
    Inconsistencies encountered during theorem proving
    are reported using <code>ContradictionExceptions</code>.
*/
public abstract class ContradictionException extends Exception
    {
    /**
     * Abstract, so only subclasses such as GenericContradictionException are thrown. With this
     * constructor the message stays null.
     */
    public ContradictionException() { }

    /**
        @param	description	a description of the inconsistency
    */
    public ContradictionException( String description ) { super( description ); }
    }
