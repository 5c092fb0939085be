/*
 * Checked NotEvaluableException signalling that evaluation cannot proceed.
 */
package logic.base;

public class NotWFFException extends NotEvaluableException 
{
    public NotWFFException() { super(); }
    public NotWFFException(String s) { super(s); }
  
}
