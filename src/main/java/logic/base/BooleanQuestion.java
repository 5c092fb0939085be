/*
 * Callback that poses a yes/no question with a suggested initial answer and returns the chosen
 * answer.
 */
package logic.base;

public interface BooleanQuestion
    {
    public boolean ask( String question, boolean initial_suggestion );
    }
