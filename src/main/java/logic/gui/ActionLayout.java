/*
 * Lays out and paints the action occurrences of a scenario as labelled brackets above a timeline,
 * stacked into rows so that no two overlap. The constructor copies every occurrence from the
 * scenario context and pairs each with a fresh Position at the same index. layout evaluates each
 * occurrence's start and end under an interpretation, maps them to columns through the
 * breakpoints, turns the columns into pixels with xscale, and puts each occurrence on the lowest
 * free row. getPreferredHeight and paint read the rows and pixel extents that the most recent
 * layout left behind, so layout must run first.
 */
package logic.gui;

import java.awt.Graphics;
import java.awt.PrintGraphics;
import java.util.Iterator;

import logic.base.MultipleValuesTimeException;
import logic.base.NotEvaluableException;
import logic.container.ArrayAO;
import logic.container.ArrayPos;
import logic.reasoning.Interpretation;
import logic.scenario.ActionOccurrence;
import logic.scenario.ScenarioContext;

import util.ProgramError;

/**
 * Position the occurrences of actions, avoiding collisions.
 *
 */
public class ActionLayout {

    /**
     * Vertical gap in pixels added to the font height for each row of actions.
     */
    private final static int ACTION_DISTANCE = 6 ;


//////////
// utility
//////

    /**
     * Return true if the space [position.lineleft,position.lineright] is unused on
     * row <code>row</code>.  This includes the text to be printed above
     * the line, so the line could be wider than the existing stuff to the
     * left and right if there are long action names.
     */
    protected boolean fits(int row, Position position) {
        // Positions still at row -1 are never compared, because the row asked for is never
        // negative; during layout that is every occurrence not yet placed.
        int sz = occurrences.size() ;
        for (int i = 0; i < sz; i++) {
            if (pos.get(i).y == row)
                if (pos.get(i).overlaps(position))
                    return false ;
        }
        return true ;
    }


//////////
// display layout
///////

    public int getPreferredHeight() {
        // maxy is -1 when no occurrence has a row, giving height 0; with maxy 2, a gap of 6 and a
        // font height of 12 the height is 3*18 = 54.
        return (maxy+1)*(ACTION_DISTANCE+idprefs.actionfontheight) ;
    }

    public void layout(Interpretation inter, int xscale) {
        int i, sz = occurrences.size() ;
        // Resetting maxy and every row to -1 keeps rows from an earlier layout out of the overlap
        // checks in fits.
        maxy = -1 ;
        for (i = 0; i < sz; i++)
            pos.get(i).y = -1 ;
        for (i = 0; i < sz; i++) {
            ActionOccurrence ao = occurrences.get(i) ;
            Position mypos = pos.get(i) ;
            try {
                // A failure to evaluate ends in a ProgramError, while times with several values
                // fall through to the text-only placement in the catch below.
                int start = ao.getStart().evaluate(inter) ;
                int end = ao.getEnd().evaluate(inter) ;
                int k, l ;

                // k counts the columns to the left of the interval [last, next) that the loop is
                // looking at.
                k = 0 ;
                int last = breakpoints[0] ;
                int start_i = 0 ;
                int end_i = 0 ;
                // When showfinal is false the last breakpoint is never reached as next, so the
                // final interval is skipped, and a start or end inside it leaves its column at 0.
                int l_max = breakpoints.length - (idprefs.showfinal ? 0 : 1) ;
                for (l = 1; l < l_max; l++) {
                    int next = breakpoints[l] ;
                    // An interval at least collapseThreshold wide takes collapsedSize columns
                    // whatever its length: with breakpoints 0,2,12, threshold 5 and size 3, times
                    // 0 and 1 get columns 0 and 1, and [2,12) gets columns 2 to 4, so start 3 maps
                    // to 2 and end 7 maps to 2+3 = 5.
                    if (next-last>=idprefs.collapseThreshold) {
                        // collapsed interval
                        if (last <= start && start < next) {
                            // start point within this interval
                            start_i = k ;
                        }
                        if (last <= end && end < next) {
                            // end point within this interval
                            end_i = k+idprefs.collapsedSize ;
                        }
                        k = k+idprefs.collapsedSize ;
                    } else {
                        // uncollapsed interval, one column per time point
                        if (last <= start && start < next) {
                            // start point within this interval
                            start_i = k + start - last ;
                        }
                        // end_i is an exclusive boundary one column past the end point, so an
                        // action from time 3 to time 3 in an uncollapsed interval is still one
                        // column wide.
                        if (last <= end && end < next) {
                            // end point within this interval
                            end_i = k + end - last + 1 ;
                        }
                        k = k + (next - last) ;
                    }
                    last = next ;
                }

                String actionstring = ao.actionAndArgsString(idprefs.useUnicode) ;
                // mil is the first pixel of the start column and mir the last pixel before the end
                // boundary: xscale 10, start_i 2 and end_i 5 give 20 and 49.
                int mil = xscale*start_i ;
                int mir = xscale*end_i-1 ;
                int w   = idprefs.actionfm.stringWidth(actionstring) ;
                // The label is centred on the bracket: a label 40 wide over 20..49 runs from
                // (20+49-40)/2 = 14 to 54, so it can stick out past either end.
                int l2  = (mil+mir-w)/2 ;
                int r2  = (mil+mir+w)/2 ;
                mypos.lineleft = mil ;
                mypos.lineright = mir ;
                mypos.textleft  = l2 ;
                mypos.textright = r2 ;
                mypos.actionstring = actionstring ;

                // Rows are tried from 0 upwards, and the loop stops because only finitely many
                // positions hold a row.
                k = 0 ;
                for (;;) {
                    if (fits(k,mypos)) {
                        if (maxy<k)
                            maxy = k ;
                        mypos.y = k ;
                        break ;
                    }
                    k++ ;
                }
            } catch (NotEvaluableException e) {
                throw new ProgramError("Cannot evaluate "+ao.getStart()+" or "+ao.getEnd()) ;
            } catch (MultipleValuesTimeException e) {
                // With several possible times the whole occurrence text is shown from x 0, with no
                // bracket; lineright 0 tells paint to skip the mark, and row -1 delays the row
                // choice to the second pass.
                String actionstring = ao.toString(idprefs.useUnicode) ;
                int r2 = idprefs.actionfm.stringWidth(actionstring) ;
                mypos.lineleft = 0 ;
                mypos.lineright = 0 ;
                mypos.textleft  = 0 ;
                mypos.textright = r2 ;
                mypos.actionstring = actionstring ;
                mypos.y = -1 ;
            }
        }

        // Second pass: the text-only occurrences take rows only after all bracketed occurrences
        // have been placed.
        for (i = 0; i < sz; i++) {
            occurrences.get(i) ;
            Position mypos = pos.get(i) ;
            if (mypos.y < 0) {
                int k = 0 ;
                for (;;) {
                    if (fits(k,mypos)) {
                        if (maxy<k)
                            maxy = k ;
                        mypos.y = k ;
                        break ;
                    }
                    k++ ;
                }
            }
        }
    }


//////////
// drawing
//////

    public void paint(Graphics g, int x, int y) {
        // Row height in pixels, used to turn a row number into a y offset.
        int ah = idprefs.actionfm.getHeight()+ACTION_DISTANCE ;
        int sz = occurrences.size() ;
        for (int i = 0; i < sz; i++) {
            Position mypos = pos.get(i) ;
            int actionY = y + ah*mypos.y ;
            g.setColor(idprefs.actionMarkColor) ;
            // A zero lineright, as set for text-only occurrences, means no bracket is drawn.
            if (mypos.lineright != 0) {
                // For printing the bracket is drawn as thin lines with slanted ends; on screen it
                // is a filled bar 3 pixels high with end ticks 2 pixels wide and 6 high.
                if (g instanceof PrintGraphics) {
                    g.drawLine(x+mypos.lineleft+2, actionY+1, x+mypos.lineright-1, actionY+1) ;
                    g.drawLine(x+mypos.lineleft+2, actionY+1, x+mypos.lineleft+1, actionY+4) ;
                    g.drawLine(x+mypos.lineright-1, actionY+1, x+mypos.lineright, actionY+4) ;
                } else {
                    g.fillRect(x+mypos.lineleft+1, actionY+1, mypos.lineright-mypos.lineleft-1, 3) ;
                    g.fillRect(x+mypos.lineleft+1, actionY+1, 2, 6) ;
                    g.fillRect(x+mypos.lineright-2, actionY+1, 2, 6) ;
                }
            }
            g.setColor(idprefs.actionTextColor) ;
            g.setFont(idprefs.actionfont) ;
            // actionstring stays null until layout has run, so a paint before layout draws no
            // text.
            if (mypos.actionstring != null)
                g.drawString(mypos.actionstring, x+mypos.textleft, actionY+idprefs.actionascent+3) ;
        }
    }

    /**
     * pos and occurrences are parallel lists: index i of each belongs to the same occurrence.
     */
    final private ArrayPos pos ;
    final private ArrayAO occurrences ;
    private int maxy ;
    /**
     * Read in layout as consecutive interval boundaries [breakpoints[l-1], breakpoints[l]) on the
     * time axis.
     */
    private final int[] breakpoints ;
    private final InterpretationDisplayPreferences idprefs ;

    public ActionLayout(ScenarioContext sc, int[] breakpoints, InterpretationDisplayPreferences idprefs) {
        this.idprefs = idprefs ;
        this.breakpoints = breakpoints ;
        pos = new ArrayPos() ;
        occurrences = new ArrayAO() ;
        // One Position is added for each occurrence, which keeps the two lists the same length.
        Iterator it = sc.ActionOccurrences.iterator() ;
        while (it.hasNext()) {
            occurrences.add((ActionOccurrence)it.next()) ;
            pos.add(new Position()) ;
        }
    }


//////////
// utility class
///////

    public static class Position {
        /**
         * Pixel extents of the bracket and of the label relative to the layout origin, plus the
         * row; y stays -1 until layout has placed it.
         */
        public int lineleft, lineright ;
        public int textleft, textright ;
        public int y = -1 ;
        String actionstring ;

        public boolean overlaps(Position other) {
            // Each side is the union of its bracket and label spans, and the ends are inclusive,
            // so spans that only touch, such as r1 == l2, still count as overlapping.
            int l1 = lineleft<textleft ? lineleft : textleft ;
            int r1 = lineright>textright ? lineright : textright ;
            int l2 = other.lineleft<other.textleft ? other.lineleft : other.textleft ;
            int r2 = other.lineright>other.textright ? other.lineright : other.textright ;
            return !(r1<l2 || r2<l1) ;
        }

        public String toString() {
            StringBuffer sb = new StringBuffer() ;
            sb.append("[Pos: ").append(lineleft).append(",").append(lineright) ;
            sb.append(",").append(textleft).append(",").append(textright) ;
            sb.append(",").append(y).append("]") ;
            return sb.toString() ;
        }
    }
}
