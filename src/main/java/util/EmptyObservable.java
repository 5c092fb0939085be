package util;

import java.util.Observable;

/** Observable containing no data, whose setChanged() is public.
  */

public class EmptyObservable extends Observable {
    public EmptyObservable() { }

    /**
     * Made public because notifyObservers does nothing unless setChanged was called first.
     */
    public void setChanged() {
        super.setChanged();
    }
}
