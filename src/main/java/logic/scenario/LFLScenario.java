package logic.scenario;

import java.util.ArrayList;
import java.util.Iterator;

import logic.base.LogicBinary;
import logic.base.LogicFormula;
import logic.container.ArrayLF;
import logic.container.ArrayVar;

import util.ProgramError;

public final class LFLScenario extends Scenario {

   /**
    * Every statement group is converted with the same basicVars list, which must be empty at the
    * end or a ProgramError is thrown.
    */
   public LFLScenario(LSDScenario inst) {
      super(inst.context, null, new ArrayLF(), new ArrayLF(), new ArrayLF(),
         new ArrayLF(), new ArrayLF(), new ArrayList(), new ArrayLF(), 
         inst.ModalControlRules);
      ArrayVar basicVars = new ArrayVar();
      LogicFormula partial;
      LogicFormula full;
      for (Iterator it = inst.Observations.iterator(); it.hasNext(); ) {
         full = (LogicFormula) it.next();
         // When an observation yields a partial form, the result is the LFL form joined to that
         // partial form by binary operator AND; otherwise it is the LFL form alone.
         partial = full.toObserve(context, basicVars);
         if (partial == null)
            Observations.add(full.toLFL(context, basicVars));
         else
            Observations.add(new LogicBinary(full.toLFL(context, basicVars),
               AND, partial));
      }
      for (Iterator it = inst.ScheduleStatements.iterator(); it.hasNext(); ) {
         ScheduleStatements.add(((LogicFormula) it.next()).toLFL(context, basicVars));
      }
      for (Iterator it = inst.AcausalConstraints.iterator(); it.hasNext(); ) {
         AcausalConstraints.add(((LogicFormula) it.next()).toLFL(context, basicVars));
      }
      for (Iterator it = inst.CausalConstraints.iterator(); it.hasNext(); ) {
         CausalConstraints.add(((LogicFormula) it.next()).toLFL(context, basicVars));
      }
      for (Iterator it = inst.GoalStatements.iterator(); it.hasNext(); ) {
         GoalStatements.add(((LogicFormula) it.next()).toLFL(context, basicVars));
      }
      for (Iterator it = inst.FeatureDefinitions.iterator(); it.hasNext(); ) {
         FeatureDefinitions.add(((FeatureDefinition) it.next()).toLFL(context, basicVars));
      }
      for (Iterator it = inst.ControlRules.iterator(); it.hasNext(); ) {
         ControlRules.add(((LogicFormula) it.next()).toLFL(context, basicVars));
      }
      if (basicVars.size() != 0)
         throw new ProgramError("Someone didn't clean up");
   } // LFLScenario(LSDScenario)
   
}
