/*
 * Builds a random blocks-world layout for a value domain, turns it into a reasoner state or a
 * logical formula, and animates a gripper carrying blocks between columns on a Swing component.
 * The constructor fills the support relation with randomize and then lays the blocks out in
 * columns and rows with fixXY. makeState and getFormula read that relation, while painting and the
 * pickup, putdown and stack moves read and update the x/y grid. Moves draw frame by frame straight
 * onto the Graphics they are given, pausing between frames, and take screen rows from the height
 * of the last paint. pickup, putdown(col), paint and setStep lock the same object, so a repaint
 * cannot interleave with those moves.
 */
package logic.demo.blocks;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Random;

import javax.swing.JComponent;

import logic.base.InternalConjunction;
import logic.base.InternalFormula;
import logic.base.LogicHoldsSingle;
import logic.base.NormalFeatureExpression;
import logic.base.TimelineFeature;
import logic.container.ArrayIF;
import logic.reasoning.AbstractState;
import logic.scenario.ScenarioContext;
import logic.time.TemporalVariable;
import logic.value.HasValue;
import logic.value.Value;
import logic.value.ValueDomain;
import logic.value.ValueSet;

import util.ProgramError;
import util.gui.GUIPreferences;

public class BlockAnimator extends JComponent	{
	/**
	 * The seed is fixed and the generator is shared by every instance, so a fresh run builds the
	 * same sequence of layouts.
	 */
	static final Random random = new Random(4711);
	/**
	 * Block i gets the entry at i modulo this table's length, so colours repeat when the domain
	 * has more blocks than the table has entries.
	 */
	static final Color[] colorchoices = {
		Color.red.darker(),
		Color.green.darker(),
		Color.blue.darker(),
		Color.magenta.darker(),
		Color.cyan.darker(),
		Color.yellow.darker(),
		Color.gray,
		new Color(253,245,230), // Old lace
		new Color(255,218,185), // PeachPuff
		new Color(106, 90, 205), // Slate blue
		new Color(230,230,250), // Lavendar
		new Color(135,206,235), // Sky blue
		new Color(238,232,170), // Pale goldenrod
		new Color(143,188,143), // Dark sea green
		new Color(189,183,107), // Dark khaki
		new Color(205,92,92), // Indian red
		new Color(255,240,245), // LavenderBlush
		new Color(188,143,143), // RosyBrown
		new Color(240,128,128), // LightCoral
		new Color(123,104,238), // MediumSlateBlue
		new Color(245,222,179), // Wheat
		new Color(255,228,225), // MistyRose
		new Color(244,164,96), // SandyBrown
		new Color(255,105,180), // HotPink
		new Color(154,205,50), // YellowGreen
		new Color(176,196,222), // LightSteelBlue
		new Color(72,209,204), // MediumTurquoise
		new Color(95,158,160), // Cadet blue
		new Color(124,252,0), // Lawn green
		new Color(218,112,214), // Orchid
		new Color(205,197,191), // Seashell
		new Color(224,238,224), // Honeydew
		new Color(123,104,238), // MediumSlateBlue
		new Color(175,238,238), // PaleTurquoise
		new Color(0,206,209), // DarkTurquoise
		new Color(218,165,32), // Goldenrod
		new Color(160,82,45), // Sienna
		new Color(153,50,204), // DarkOrchid
		new Color(238,229,222), // Seashell2
		new Color(238,203,173), // PeachPuff2
		new Color(205,85,85), // IndianRed3
		new Color(205,50,120), // VioletRed3
		new Color(205,150,205), //Plum3
		new Color(255,181,197) // Pink
	};

	/**
	 * Pixel size of one grid cell; block images, the gripper drawing and the screen mapping all
	 * use these.
	 */
	final static int blockheight = 24;
	final static int blockwidth = 20;
	final static int margin = 16;
	final static int spacing = 0;
	static long lasttime = -1L;

	// Values, colors etc. of the blocks
	final ValueDomain domain;
	final Value blocks[];
	final Color colors[];
	/**
	 * below[i] is the index of the block that block i rests on in the generated layout, or -1 for
	 * the table.
	 */
	final int below[];
	/**
	 * Grid column and row of each block, with row 0 on the table; a carried block has the
	 * gripper's column and the row just below it.
	 */
	final int x[],y[];
	/**
	 * tableclear[c] is true while table column c has no block at row 0; there is one column per
	 * block.
	 */
	final boolean tableclear[];
	/**
	 * Grid cell of the gripper bar; a held block is drawn one row lower.
	 */
	int gripperx,grippery;
	int maxy;
	final GUIPreferences preferences;
	final Color background;
	/**
	 * Pixels moved per animation frame.
	 */
	int STEPx, STEPy;
	final Font font;
	final FontMetrics fontfm;
	/**
	 * fontad2 is half of ascent minus descent, which drawBlock adds to centre a label vertically:
	 * an ascent of 11 and a descent of 3 give 4, so the baseline is 12+4 = 16 pixels below the
	 * block's top.
	 */
	final int fonty, fontasc, fontad2;
	Image blockimages[] = null; // Initialized by createBlockImages()
	final int stringwidths[];
	/**
	 * screeny counts rows up from ysize, so a move drawn before any paint uses a height of 0.
	 */
	int xsize, ysize;
	Graphics graphics;
	int maxPutdown = -1; // Largest column number received in a putdown command


	/**
	 * Waits for any running pickup, putdown or paint, because they hold the same lock.
	 */
	synchronized void setStep(int x, int y)	{
		STEPx = x;
		STEPy = y;
	}

	/**
	 * Draws a random order of the block indices and places the blocks in that order. The first
	 * block always goes on the table, and each later block goes on the table with probability 0.2
	 * or otherwise onto an earlier block that is still clear. Stacking a block covers one clear
	 * block and adds itself as a clear one, so the number of clear earlier blocks always equals
	 * nontop, the number of towers so far.
	 */
	public void randomize()	{
		int top = domain.size();
		boolean used[] = new boolean[top];
		int nontop = 0;
		int order[] = new int[top];
		int orderassigned[] = new int[top];
		for (int i = 0; i < top; i++)	order[i] = i;
		for (int i = 0; i < top; i++)	{
			// Picks from the indices not yet chosen, kept in order[0..top-i-1], and moves the last
			// of them into the gap so the range stays dense.
			int next = (int) (random.nextFloat()*(top-i));
			orderassigned[i] = order[next];
			order[next] = order[top-i-1];
		}
		for (int i = 0; i < top; i++)	{
			int block = orderassigned[i];
			blocks[block] = domain.get(block);
			colors[block] = colorchoices[block%colorchoices.length];
			float attempt = random.nextFloat();
			if (i == 0 || attempt < 0.2)	{
				below[block] = -1;
				nontop++;
				continue;
			}
			// Maps attempt from [0.2,1) onto 0..nontop-1. For example, nontop 3 and attempt 0.6
			// give 3*(0.4/0.8) = 1.5, truncated to 1, which selects the second clear earlier
			// block.
			int count = (int) (nontop*((attempt-0.2)/0.8));
			below[block] = -1;
			for (int j = 0; j < i; j++)	{
				if (used[orderassigned[j]]) continue;
				count--;
				if (count < 0)	{
					below[block] = orderassigned[j];
					used[orderassigned[j]] = true;
					break;
				}
			}
			// count is below nontop and nontop clear blocks exist, so the walk finds a support
			// unless that invariant is broken.
			if (below[block] < 0)
				throw new ProgramError("Didn't find a block -- impossible");
		}
	}

	/**
	 * Repeated passes place each table block in the next free column at row 0, and each other
	 * block one row above its support once that support is placed. The tower cap is 6 plus one per
	 * 50 blocks, at most 8 (120 blocks give 8). A block whose support sits at or above that row is
	 * moved to the table, and its below entry is rewritten, which makeState and getFormula then
	 * report.
	 */
	public void fixXY()	{
		int blocks = this.x.length;
		int limit = 6+Math.min(this.blocks.length/50,2);
		for (int col = 0; col < blocks; col++) tableclear[col] = true;
		maxy = -1;
		int left = blocks;
		int nextcol = 0;
		boolean done[] = new boolean[blocks];
		while (left > 0)	{
			for (int i = 0; i < blocks; i++)	{
				if (done[i]) continue;
				// The support's row may be read before the support is placed. The array is then
				// still all zero, so the cap only takes effect once the support has a real row.
				if (below[i] >= 0 && y[below[i]] >= limit)
					below[i] = -1; // Cap tower height: too high blocks go on the table
				if (below[i] < 0)	{
					tableclear[nextcol] = false;
					x[i] = nextcol++;
					y[i] = 0;
					done[i] = true;
					left--;
					if (maxy < y[i]) maxy = y[i];
				} else if (done[below[i]])	{
					x[i] = x[below[i]];
					y[i] = y[below[i]]+1;
					done[i] = true;
					left--;
					if (maxy < y[i]) maxy = y[i];
				}
			}
		}
		// The gripper starts over column 0, two rows above the tallest top block, so it hangs
		// clear of every tower.
		gripperx = 0;
		grippery = maxy + 2;
	}

	/**
	 * Every feature index first gets the set from getSet(true). Then handempty is true and each
	 * holding(i) is false. clear(i) is true exactly when no block rests on i, on(j,i) exactly when
	 * below[j] == i, and ontable(i) exactly when below[i] is -1. The context must declare all five
	 * features.
	 */
	public void makeState(ScenarioContext c, AbstractState s)	{
		TimelineFeature on_feature = (TimelineFeature) c.declared.get("on");
		TimelineFeature ontable_feature = (TimelineFeature) c.declared.get("ontable");
		TimelineFeature clear_feature = (TimelineFeature) c.declared.get("clear");
		TimelineFeature holding_feature = (TimelineFeature) c.declared.get("holding");
		TimelineFeature handempty_feature = (TimelineFeature) c.declared.get("handempty");
		ValueSet _true = c.booleandomain.getSet(c.booleandomain.TRUE);
		ValueSet _false = c.booleandomain.getSet(c.booleandomain.FALSE);
		ValueSet _unknown = c.booleandomain.getSet(true);

		for (int i = 0; i < s.featureindices.length; i++)	{
			s.setval(i,_unknown);
		}

		s.setval(handempty_feature.offset,_true);
		for (int i = 0; i < blocks.length; i++)	{
			s.setval(holding_feature.offset+i,_false);
		}

		for (int i = 0; i < blocks.length; i++)	{
			boolean clear = true;
			for (int j = 0; j < blocks.length; j++)	{
				if (below[j] != i) continue;
				clear = false;
				break;
			}
			s.setval(clear_feature.offset+i,clear?_true:_false);
		}

		for (int i = 0; i < blocks.length; i++)	{
			for (int j = 0; j < blocks.length; j++)	{
				// The first argument is the upper block j; each argument index is weighted by the
				// feature's offsets, e.g. offsets {10,1} put on(2,5) at offset+25.
				s.setval(on_feature.offset+
					on_feature.offsets[0]*j+on_feature.offsets[1]*i,
					below[j] == i ? _true : _false);
			}
		}

		for (int i = 0; i < blocks.length; i++)	{
			s.setval(ontable_feature.offset+i,
				below[i] < 0 ? _true : _false);
		}
	}

	/**
	 * States the same facts as makeState as one conjunction at the canonical temporal variable t.
	 * on atoms are added only for pairs with below[j] == i, so false on pairs are left unstated.
	 */
	public InternalFormula getFormula(ScenarioContext c)	{
		ArrayIF l = new ArrayIF();

		TimelineFeature on_feature = (TimelineFeature) c.declared.get("on");
		TimelineFeature ontable_feature = (TimelineFeature) c.declared.get("ontable");
		TimelineFeature clear_feature = (TimelineFeature) c.declared.get("clear");
		TimelineFeature holding_feature = (TimelineFeature) c.declared.get("holding");
		TimelineFeature handempty_feature = (TimelineFeature) c.declared.get("handempty");
		c.booleandomain.getSet(c.booleandomain.TRUE);
		c.booleandomain.getSet(c.booleandomain.FALSE);
		Value vtrue = c.booleandomain.TRUE;
		Value vfalse = c.booleandomain.FALSE;
		TemporalVariable t = TemporalVariable.getCanonical("t",c);

		l.add(new LogicHoldsSingle(t,new NormalFeatureExpression(handempty_feature,null),vtrue));
		for (int i = 0; i < blocks.length; i++)	{
			l.add(new LogicHoldsSingle(t,new NormalFeatureExpression(holding_feature,
				new HasValue[] { domain.get(i) }),vfalse));
		}

		for (int i = 0; i < blocks.length; i++)	{
			boolean clear = true;
			for (int j = 0; j < blocks.length; j++)	{
				if (below[j] != i) continue;
				clear = false;
				break;
			}
			l.add(new LogicHoldsSingle(t,new NormalFeatureExpression(clear_feature,
				new HasValue[] { domain.get(i) }),clear ? vtrue : vfalse));
		}

		for (int i = 0; i < blocks.length; i++)	{
			for (int j = 0; j < blocks.length; j++)	{
				if (below[j] != i) continue;
				l.add(new LogicHoldsSingle(t,new NormalFeatureExpression(on_feature,
					new HasValue[] { domain.get(j), domain.get(i) }),vtrue));
			}
		}

		for (int i = 0; i < blocks.length; i++)	{
			l.add(new LogicHoldsSingle(t,new NormalFeatureExpression(ontable_feature,
					new HasValue[] { domain.get(i) }),
				below[i] < 0 ? vtrue : vfalse));
		}
		return new InternalConjunction(l);
	}

	/**
	 * Row of the highest block in column col, or -1 for an empty column; putdown uses it to find
	 * where a dropped block lands.
	 */
	private int maxy(int col)	{
		int maxy = -1;
		for (int j = 0; j < blocks.length; j++)	if (x[j] == col && maxy < y[j]) maxy = y[j];
		return maxy;
	}

	public Dimension preferredSize()	{
		return new Dimension(1280,600);
	}

	public void paint(Graphics g)	{
		paint(g,getSize());
	}

	/**
	 * Each block is rendered once into a one-cell offscreen image. createImage gives null while
	 * the component is not displayable, which ends in a ProgramError.
	 */
	public Image[] createBlockImages()	{
		Image result[] = new Image[blocks.length];
		for (int i = 0; i < blocks.length; i++)	{
			result[i] = createImage(blockwidth,blockheight);
			if (result[i] == null)
				throw new ProgramError("Can't create image #"+i);
			String s = blocks[i].toString();
			drawBlock(result[i].getGraphics(),0,0,i,s,fontfm,fontad2);
		}
		return result;
	}

	/**
	 * Block images are built on the first paint. The size and Graphics are kept for the screen
	 * mapping of later moves, and then the whole area is cleared and redrawn from the grid
	 * positions.
	 */
	public synchronized void paint(Graphics g, Dimension size)	{
		System.out.println("paint()");
		if (blockimages == null)
			blockimages = createBlockImages();
		xsize = size.width;
		ysize = size.height;
		graphics = g;
		g.setColor(background);
		g.fillRect(0,0,xsize,ysize);
		g.setFont(font);
		for (int i = 0; i < blocks.length; i++)	{
			g.drawImage(blockimages[i],
				screenx(x[i]),screeny(y[i]),null);
		}
		drawGripper(g,screenx(gripperx),
			screeny(grippery));
	}


	/**
	 * Draws a two-pixel bar, white over dark gray, along the bottom of the cell, hung from a cable
	 * that runs from the component's top edge down to the cell's centre.
	 */
	final void drawGripper(Graphics g, int x, int y)	{
		g.setColor(Color.white);
		g.drawLine(x,y+blockheight-1,x+blockwidth-1,y+blockheight-1);
		g.setColor(Color.darkGray);
		g.drawLine(x,y+blockheight-2,x+blockwidth-1,y+blockheight-2);
		g.setColor(Color.white);
		g.drawLine(x+blockwidth/2,0,x+blockwidth/2,y+blockheight-1);
		g.setColor(Color.darkGray);
		g.drawLine(x+blockwidth/2+1,0,x+blockwidth/2+1,y+blockheight-2);
	}

	/**
	 * Used after a step to the right: clears the STEPx-wide strip left of the cable, where the
	 * previous frame drew it.
	 */
	final void drawGripperAndEraseLeft(Graphics g, int x, int y, int step)	{
		drawGripper(g,x,y);
		g.setColor(background);
		g.fillRect(x+blockwidth/2-STEPx,0,STEPx,y+blockheight-2);
	}

	final void drawGripperAndEraseRight(Graphics g, int x, int y, int step)	{
		drawGripper(g,x,y);
		g.setColor(background);
		g.fillRect(x+blockwidth/2+2,0,STEPx,y+blockheight-2);
	}

	/**
	 * Used after a downward step: clears the STEPy-high band above the new bar on both sides of
	 * the cable, leaving the cable intact.
	 */
	final void drawGripperAndEraseAbove(Graphics g, int x, int y, int step)	{
		drawGripper(g,x,y);
		g.setColor(background);
		g.fillRect(x,y+blockheight-2-STEPy,blockwidth/2,STEPy);
		g.fillRect(x+blockwidth/2+2,y+blockheight-2-STEPy,blockwidth/2-1,STEPy);
	}

	final void drawBlock(Graphics g, int x, int y, int blocknr, String s, FontMetrics fm, int ascent)	{
		g.setColor(colors[blocknr]);
		g.draw3DRect(x,y,blockwidth-1,blockheight-1,true);
		g.fill3DRect(x+1,y+1,blockwidth-2,blockheight-2,true);
		g.setColor(Color.black);
		// Centres the label using the width measured in the constructor.
		int px = x+(blockwidth-stringwidths[blocknr])/2;
		int py = y+blockheight/2+ascent;
		g.setFont(font);
		g.drawString(s,px,py);
	}

	final int screenx(int x)	{
		// Column 3 maps to 16 + 3*20 = 76.
		return margin+x*(blockwidth+spacing);
	}

	final int screeny(int y)	{
		// Rows count upward from the bottom margin: in a 600-pixel-high area, row 0 starts at 600
		// - (16+24) = 560 and row 1 at 536.
		return ysize-(margin+(y+1)*(blockheight+spacing));
	}

	/**
	 * Moves the gripper, and a held block when holding is a block index, by stepx columns or by
	 * stepy rows, using the first non-zero axis. It moves in frames of STEPx or STEPy pixels with
	 * 5 ms pauses. Each frame draws at an offset from the gripper's current grid cell, so the
	 * callers must update gripperx and grippery only afterwards. A positive stepy means upward,
	 * which is a negative pixel change on screen.
	 */
	final void animGripper(Graphics g, int stepx, int stepy, int holding)	{
		int direction = 0;
		direction |= stepx != 0 ? 1 : 0;
		direction |= stepy < 0 ? 1 : 0;
		int xamount = stepx*blockwidth;
		int yamount = 0-stepy*blockheight;
		boolean full = holding >= 0;
		System.out.println("animGripper("+stepx+", "+stepy+", "+holding+") ["+
			(holding<0?"":blocks[holding].toString())+"]");
		if (xamount > 0)	{
			for (int xx = 0; xx < xamount; xx+=STEPx)	{
				drawGripperAndEraseLeft(g,screenx(gripperx)+xx+STEPx, screeny(grippery),STEPx);
				if (holding >= 0)	{
					g.drawImage(blockimages[holding],
						screenx(gripperx)+xx+STEPx,screeny(grippery-1),null);
				}
				g.setColor(background);
				// Clears the strip the cable left behind, from the top down to the bottom of the
				// held block when full, or to the bottom of the gripper's cell when empty.
				g.fillRect(screenx(gripperx)+xx,0,STEPx,screeny(grippery-1)+
					(full?blockheight:0));
				sleep(5);
			}
		} else if (xamount < 0)	{
			for (int xx = 0; xx > xamount; xx-=STEPx)	{
				drawGripperAndEraseRight(g,screenx(gripperx)+xx-STEPx, screeny(grippery),STEPx);
				if (holding >= 0)	{
					g.drawImage(blockimages[holding],
							screenx(gripperx)+xx-STEPx,screeny(grippery-1),null);
				}
				g.setColor(background);
				g.fillRect(screenx(gripperx)+blockwidth+xx-STEPx,0,STEPx,screeny(grippery-1)+
					(full?blockheight:0));
				sleep(5);
			}
		} else if (yamount > 0)	{
			for (int yy = 0; yy < yamount; yy+=STEPy)	{
				drawGripperAndEraseAbove(g,screenx(gripperx),screeny(grippery)+yy+STEPy,STEPy);
				if (holding >= 0)	{
					g.drawImage(blockimages[holding],
						screenx(gripperx),screeny(grippery-1)+yy+STEPy,null);
				}
				sleep(5);
			}
		} else if (yamount < 0)	{
			for (int yy = 0; yy > yamount; yy-=STEPy)	{
				drawGripper(g,screenx(gripperx),screeny(grippery)+yy-STEPy);
				if (holding >= 0)	{
					g.drawImage(blockimages[holding],
						screenx(gripperx),screeny(grippery-1)+yy-STEPy,null);
				}
				g.setColor(background);
				// Going up, the lowest item on screen leaves a STEPy-high band behind it: the held
				// block's lower edge when full, otherwise the bar's.
				g.fillRect(screenx(gripperx),
						(full?screeny(grippery-2):screeny(grippery-1))+yy-STEPy,
						blockwidth,STEPy);
				sleep(5);
			}
		}
	}

	/**
	 * These raise, lower, left and right helpers animate first and record the new grid coordinate
	 * after, because animGripper computes pixels from the old coordinate.
	 */
	final void raiseEmptyGripper(Graphics g, int oldy, int newy)	{
		System.out.println("raiseEmptyGripper("+oldy+", "+newy+")");
		animGripper(g,0,newy-oldy,-1);
		grippery = newy;
	}

	final void raiseFullGripper(Graphics g, int oldy, int newy, int holding)	{
		System.out.println("raiseFullGripper("+oldy+", "+newy+")");
		animGripper(g,0,newy-oldy,holding);
		grippery = newy;
	}

	static final void sleep(int milliseconds)	{
		// Thread.sleep clears the interrupt status when it throws; the interruption is printed and
		// the animation goes on.
		try { Thread.sleep(milliseconds); }
		catch (InterruptedException x)	{
			System.out.println("Interrupted");
		}
	}

	final void lowerEmptyGripper(Graphics g, int oldy, int newy)	{
		System.out.println("lowerEmptyGripper("+oldy+", "+newy+")");
		animGripper(g,0,newy-oldy,-1);
		grippery = newy;
	}

	final void lowerFullGripper(Graphics g, int oldy, int newy, int holding)	{
		System.out.println("lowerFullGripper("+oldy+", "+newy+")");
		animGripper(g,0,newy-oldy,holding);
		grippery = newy;
	}

	/**
	 * Before a horizontal move, finds the highest block row in columns oldx..newx and lifts the
	 * gripper when it is below the clearance for that height. It goes to maxy+3 with a block,
	 * which hangs a row lower, or to maxy+2 when empty.
	 */
	final void riseToClearTowers(Graphics g, int oldx, int newx, int holding)	{
		System.out.println("riseToClearTowers("+oldx+", "+newx+", "+holding+")");
		if (oldx == newx) return;
		if (oldx > newx)	{
			int tmp = oldx;
			oldx = newx;
			newx = tmp;
		}
		int maxy = -1;
		for (int i = 0; i < x.length; i++)	{
			if (oldx <= x[i] && x[i] <= newx && maxy < y[i])
				maxy = y[i];
		}
		if (grippery < maxy+(holding<0?3:2))	{
			if (holding >= 0)	{
				raiseFullGripper(g,grippery,maxy+3,holding);
			} else {
				raiseEmptyGripper(g,grippery,maxy+2);
			}
		}
	}

	final void rightEmptyGripper(Graphics g, int oldx, int newx)	{
		System.out.println("rightEmptyGripper("+oldx+", "+newx+")");
		animGripper(g,newx-oldx,0,-1);
		gripperx = newx;
	}

	final void rightFullGripper(Graphics g, int oldx, int newx, int holding)	{
		System.out.println("rightFullGripper("+oldx+", "+newx+")");
		animGripper(g,newx-oldx,0,holding);
		gripperx = newx;
	}

	final void leftEmptyGripper(Graphics g, int oldx,int newx)	{
		System.out.println("leftEmptyGripper("+oldx+", "+newx+")");
		animGripper(g,newx-oldx,0,-1);
		gripperx = newx;
	}

	final void leftFullGripper(Graphics g, int oldx, int newx, int holding)	{
		System.out.println("leftFullGripper("+oldx+", "+newx+")");
		animGripper(g,newx-oldx,0,holding);
		gripperx = newx;
	}

	/**
	 * Moves above the block's column and lowers until the gripper sits in the cell directly above
	 * the block. It then lifts one row so the block hangs below it; a block at row 2 is reached
	 * from row 3 and ends at row 3 under a gripper at row 4. A block taken from row 0 frees its
	 * table column.
	 */
	final synchronized void pickup(Graphics g, Value v)	{
		System.out.println("pickup("+v+")");
		int block = v.getindex(domain);
		riseToClearTowers(g,gripperx,x[block],-1);
		if (gripperx < x[block])
			rightEmptyGripper(g,gripperx,x[block]);
		else if (gripperx > x[block])
			leftEmptyGripper(g,gripperx,x[block]);
		lowerEmptyGripper(g,grippery,y[v.getindex(domain)]+1);
		if (y[block] == 0) tableclear[gripperx] = true;
		raiseFullGripper(g,grippery,grippery+1,block);
		x[block] = gripperx; y[block] = grippery-1;
	}

	final synchronized void putdown(Graphics g, Value v, int col)	{
		System.out.println("putdown("+v+", "+col+")");
		if (maxPutdown < col) maxPutdown = col;
		int block = v.getindex(domain);
		// Taking the carried block out of every column keeps it out of both the clearance scan and
		// maxy(col).
		x[block] = -1;
		riseToClearTowers(g,gripperx,col,block);
		if (gripperx < col)
			rightFullGripper(g,gripperx,col,block);
		else if (gripperx > col)
			leftFullGripper(g,gripperx,col,block);
		int maxy = maxy(col);
		// Stopping two rows above the column's top block lands the carried block right on it; in
		// an empty column maxy is -1, so the gripper stops at row 1 and the block lands at row 0.
		lowerFullGripper(g,grippery,maxy+2,block);
		x[block] = gripperx; y[block] = grippery-1;
		raiseEmptyGripper(g,grippery,grippery+1);
		if (y[block] == 0) tableclear[x[block]] = false;
	}

	final void putdown(Graphics g, Value v)	{
		// Uses the leftmost table column with no block at row 0, and throws a ProgramError when
		// there is none.
		for (int i = 0; i < tableclear.length; i++)	{
			if (tableclear[i])	{
				putdown(g,v,i);
				return;
			}
		}
		throw new ProgramError("Can't happen");
	}

	final void stack(Graphics g, Value v, Value under)	{
		// Confirms that under is one of this animator's values, compared by reference. The block
		// then goes into under's column and lands on that column's highest block.
		for (int i = 0; i < blocks.length; i++)	{
			if (blocks[i] == under)	{
				putdown(g,v,x[under.getindex(domain)]);
				return;
			}
		}
		throw new ProgramError("Can't happen");
	}


	public BlockAnimator(GUIPreferences p,ValueDomain domain)	{
		System.out.println("Creating new BlockAnimator");
		preferences = p;
		// One-pixel steps divide every cell distance, so each frame sequence ends exactly on the
		// target cell.
		STEPx = STEPy = 1;
		int size = domain.size();
		this.domain = domain;
		this.blocks = new Value[size];
		this.colors = new Color[size];
		this.below = new int[size];
		// randomize needs only blocks, colors and below, which is why x and y can be created after
		// it; fixXY needs x, y and tableclear, and the label widths below need blocks filled.
		randomize();
		this.x = new int[size];
		this.y = new int[size];
		tableclear = new boolean[this.x.length];
		fixXY();
		setBackground(Color.lightGray);
		background = Color.lightGray;
		font = p.getFont("demo.blocks.screentext");
		fontfm = getFontMetrics(font);
		fonty = fontfm.getHeight();
		fontasc = fontfm.getAscent();
		fontad2 = (fontasc-fontfm.getDescent())/2;
		stringwidths = new int[size];
		for (int i = 0; i < size; i++)	{
			stringwidths[i] = fontfm.stringWidth(blocks[i].toString());
		}
	}
}
