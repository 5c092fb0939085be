/*
 * Finds the applicable instances of an action with several conditional effects and builds the
 * successor state of one chosen instance. getApplicableInstances enumerates argument tuples for up
 * to three arguments at a time point and returns the encoded index of each tuple for which some
 * conditional effect passes all its quantified condition levels. apply decodes one such index,
 * rebinds the arguments and writes every triggered effect into a successor state. Both methods
 * rebind the inherited start variable and argument variables on each call, so those bindings are
 * state shared between calls.
 */
package logic.planner;

import logic.base.InternalFormula;
import logic.base.NotWFFException;
import logic.base.Truth;
import logic.base.Variable;
import logic.container.ArrayLF;
import logic.reasoning.AbstractState;
import logic.reasoning.Interpretation;
import logic.scenario.LawSchema;
import logic.scenario.ScenarioContext;
import logic.value.Value;

import util.container.ArrayInt;

public class MultipleDeterministicActionFinder 
   extends DeterministicActionFinder {
    public static boolean isApplicable(Interpretation inter,
                                          ConditionalEffect ce, int n)
        throws logic.base.NotWFFException,
               logic.base.MultipleValuesTimeException
    {
        // A missing condition at level n counts as met.
        InternalFormula iform = ce.quantifiedconditions[n];
        if (iform == null)
            return true;
        return iform.evaluateSimple(inter);
    }
    public ArrayInt getApplicableInstances(Interpretation inter,int t)
        throws logic.base.NotWFFException,
               logic.base.MultipleValuesTimeException
    {
          // The start variable is bound once, and every condition below is evaluated at this time.
          start.bind(t);

        // Condition n only depends on the first n arguments, so a failure
        // at a lower level lets the enclosing loops skip ahead.
        ArrayInt retval;
        switch(args.length){
         case 0:
            // With no arguments only level 0 exists, and one passing conditional effect makes the
            // single instance applicable.
            for(int k = 0, l = condeffects.length; k < l; ++k){
                if(isApplicable(inter,condeffects[k],0))
                    return onlyzero;
            }
            return nothing;	
         case 1:
            retval = new ArrayInt();
            for(int i=0, l = domains[0].length; i < l; ++i){
                // Records the deepest condition level that any conditional effect passed for this
                // value.
                int applicable = -1;
                args[0].bind(domains[0][i]);
                for(int k=0, l2=condeffects.length; k<l2; ++k){
                    if(isApplicable(inter,condeffects[k],0)){
                        if(applicable<0) applicable=0;
                        if(isApplicable(inter,condeffects[k],1)){
                            retval.add(i);
                            break;
                        }
                    }
                }
                // No effect passed level 0, which ignores args[0], so no later value can pass
                // either and the loop ends.
                if(applicable<0)
                    break;
                if(applicable==0)
                    continue;
                throw new util.ProgramError("Can't happen");
            }
            return retval;
         case 2:
            retval = new ArrayInt();
            for(int i = 0, lim1 = domains[0].length; i<lim1; ++i){
               args[0].bind(domains[0][i]);
               for(int j=0, lim2 = domains[1].length; j<lim2; ++j){
                  args[1].bind(domains[1][j]);
                  // -1 means level 0 failed and the result is final; 0 means level 1 failed, so
                  // the remaining j values are skipped; 1 moves on to the next j.
                  int applicable = -1;
                  for(int k = 0, l = condeffects.length; k<l;++k){
                      if(!isApplicable(inter,condeffects[k],0))
                         continue;
                      if(applicable<0) applicable=0;
                      if(!isApplicable(inter,condeffects[k],1))
                         continue;
                      if(applicable<1) applicable=1;
                      if(!isApplicable(inter,condeffects[k],2))
                         continue;
                      // Tuples are encoded with the first argument most significant; e.g. lim2 4,
                      // i 1, j 2 gives 6.
                      retval.add(i*lim2+j);
                      break;
                  }//k
                  if(applicable==-1) return retval;
                  if(applicable==0) break;
                  if(applicable==1) continue;
                  throw new util.ProgramError("Can't happen");
               }//j
	    }//i
            return retval;
         case 3:
            retval = new ArrayInt();
            for(int i = 0, lim1 = domains[0].length; i<lim1; ++i){
               args[0].bind(domains[0][i]);
               jloop:
               for(int j=0, lim2 = domains[1].length; j<lim2; ++j){
                  args[1].bind(domains[1][j]);
                  for(int k=0, lim3 = domains[2].length; k<lim3; ++k){
                     args[2].bind(domains[2][k]);
                     int applicable = -1;
                     for(int l = 0, lim = condeffects.length; l<lim;++l){
                        if(!isApplicable(inter,condeffects[l],0))
                           continue;
                        if(applicable<0) applicable=0;
                        if(!isApplicable(inter,condeffects[l],1))
                           continue;
                        if(applicable<1) applicable=1;
                        if(!isApplicable(inter,condeffects[l],2))
                           continue;
                        if(applicable<2) applicable=2;
                        if(!isApplicable(inter,condeffects[l],3))
                           continue;
                        // e.g. lim2 4, lim3 3, i 1, j 2, k 0 gives (1*4+2)*3+0 = 18.
                        retval.add((i*lim2+j)*lim3+k);
                        break;
                     }//l
                     // Level 0 failed: return; level 1 failed: next i; level 2 failed: next j;
                     // otherwise next k.
                     if(applicable==-1) return retval;
                     if(applicable==0) break jloop;
                     if(applicable==1) break;
                     if (applicable==2) continue;                     
                     throw new util.ProgramError("Can't happen");
                  }//k 
               }//j
            }//i
            return retval;
         default:
            throw new util.ProgramError("Too many args");
        }
    }
    public AbstractState apply(Interpretation inter,
                               int htime, int instancenr,
                               AbstractState oldstate,
                                            
                               AbstractState space)
        throws logic.base.NotWFFException,
               logic.base.MultipleValuesTimeException{
        AbstractState ret = null;	    
        // A supplied state is reset to succeed oldstate and reused; otherwise oldstate builds a
        // new successor.
        if(space != null){
	    ret = space;
	    ret.makeSuccessorOf(oldstate);
	}
	else
	    ret = oldstate.makeSuccessor();
	int lim = args.length;

        start.bind(htime);
   
	// Each argument's domain index is (instancenr / offsets[i]) % sizes[i]; e.g. offsets {12, 3,
	// 1} and sizes {2, 4, 3} decode 18 to indices 1, 2, 0.
	for(int i = 0; i < lim; ++i)	    
	    args[i].bind(
		domains[i][(instancenr/offsets[i])%sizes[i]]);
        // Conditions are evaluated against inter, not the state being built, so one effect's write
        // cannot change whether a later effect fires; a later write to the same index overwrites
        // an earlier one.
        for(int k = 0, l1 = condeffects.length; k<l1; ++k){
            switch(condeffects[k].quants.size()){
             case 0:
                conds:{
                   // The bound is inclusive, giving args.length + 1 condition levels; any FALSE
                   // skips all effects of this conditional effect.
                   for(int j=0, l2 = args.length;j<=l2;++j){
                      InternalFormula iform
		        = condeffects[k].conditions[j];
                      if(iform!=null){
                         Truth tr = iform.evaluate(inter);
                         if(tr == Truth.FALSE) break conds;
                         if(tr == Truth.UNKNOWN)
                            throw new util.ProgramError(
			       "Shouldn't happen, should it?");
                      }
                   }
                   for(int i2=0, lim2 = condeffects[k].effects.length;i2 < lim2;++i2){
                      // getindex locates the affected state entry for htime; a negative index is
                      // treated as impossible.
                      int n = getindex(condeffects[k].effects[i2].efe,htime,inter);
                      if(n < 0)
                         throw new util.ProgramError("Shouldn't happen");
                      Value val = condeffects[k].effects[i2].hv.evalvalue(htime,inter);
                      if(val == null)
                         throw new util.ProgramError(
                             "Unknown value, shouldn't happen: "+
                             condeffects[k].effects[i2].hv);
                      // A positive effect stores the value's index in its domain.
                      if(condeffects[k].effects[i2].positive)
                         ret.setval(n,val.getindex(
			   condeffects[k].effects[i2].domain));
                      else{
                          // A negated boolean effect stores the other index; e.g. value index 1
                          // stores 0.
                          if(condeffects[k].effects[i2].domain.isBoolean())
                              ret.setval(n,1-val.getindex(
				condeffects[k].effects[i2].domain));
                          else{
                              // For other domains a negated effect changes the entry only if its
                              // getonlyvalindex equals the value's index, and then sets the
                              // domain's last index; e.g. size 4, value index 2, current 2 gives
                              // 3.
                              if (val.getindex(condeffects[k].effects[i2].domain)
                                 == ret.getonlyvalindex(n))
                              ret.setval(n,
                                 condeffects[k].effects[i2].domain.size()-1);
                          }
                      }
                   }//effects
                }//conds
                break;
             case 1:
                // just one for-all stuff !  
                Variable av = condeffects[k].quants.get(0);
                // The single quantified variable is stepped through its values, and conditions and
                // effects are evaluated once per value, using the same rules as the unquantified
                // case.
                av.initloop();
                while(av.moreloop()){
         conds2:{
                   for(int j=0, l2 = args.length;j<=l2;++j){
                      InternalFormula iform
		        = condeffects[k].conditions[j];
                      if(iform!=null){
                         Truth tr = iform.evaluate(inter);
                         if(tr == Truth.FALSE) break conds2;
                         if(tr == Truth.UNKNOWN)
                            throw new util.ProgramError(
			       "Shouldn't happen, should it?");
                      }
                   }
                   for(int i2=0, lim2 = condeffects[k].effects.length;i2 < lim2;++i2){
                      int n = getindex(condeffects[k].effects[i2].efe,htime,inter);
                      if(n < 0)
                         throw new util.ProgramError("Shouldn't happen");
                      Value val = condeffects[k].effects[i2].hv.evalvalue(htime,inter);
                      if(val == null)
                         throw new util.ProgramError(
                             "Unknown value, shouldn't happen: "+
                             condeffects[k].effects[i2].hv);
                      if(condeffects[k].effects[i2].positive)
                         ret.setval(n,val.getindex(
			   condeffects[k].effects[i2].domain));
                      else{
                          if(condeffects[k].effects[i2].domain.isBoolean())
                              ret.setval(n,1-val.getindex(
				condeffects[k].effects[i2].domain));
                          else{
                              if (val.getindex(condeffects[k].effects[i2].domain)
                                 == ret.getonlyvalindex(n))
                              ret.setval(n,
                                 condeffects[k].effects[i2].domain.size()-1);
                          }
                      }
                   }//effects
                }//conds2
                 // Stepping happens even when a condition failed, because the labelled block only
                 // exits the checks.
                 av.steploop();
             } 
		break;
             default:
                throw new util.ProgramError("Not implemented");
            }//switch
        }//conditionaleffects
        return ret;
    }//function
    public MultipleDeterministicActionFinder(ScenarioContext context,
				     LawSchema lawschema, ArrayLF preds)
       throws NotWFFException 
   {
       // All setup is done by DeterministicActionFinder.
       super(context, lawschema, preds);
   }
}
