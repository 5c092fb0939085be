/*
 * Shared integer codes for comparison operators 0 to 5, binary connectives 1 to 10 and quantifier
 * kinds 0 and 1, plus the two truth-constant formulas. The groups overlap numerically: AND and
 * LESSEQUAL are both 1, for example. A code therefore has meaning only together with the group it
 * came from.
 */
package logic.base;

public interface Constants
    {
    public static final int LESSTHAN = 0;
    public static final int LESSEQUAL = 1;
    public static final int EQUALS = 2;
    public static final int GREATEREQUAL = 3;
    public static final int GREATERTHAN = 4;
    public static final int NOTEQUALS = 5;
    public static final int AND = 1;
    public static final int OR = 2;
    public static final int IMP = 3;
    public static final int REVIMP = 4;
    public static final int NAND = 5;
    public static final int NOR = 6;
    public static final int NIMP = 7;
    public static final int NREVIMP = 8;
    public static final int EQ = 9;
    public static final int NEQ = 10;
    public static final LogicTruthConstant LOGICTRUE = LogicTruthConstant.LOGICTRUE;
    public static final LogicTruthConstant LOGICFALSE = LogicTruthConstant.LOGICFALSE;
    public static final int UNIVERSAL = 0;
    public static final int EXISTENTIAL = 1;
    };
