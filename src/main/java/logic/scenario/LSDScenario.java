/*
 * Builds a scenario whose formulas are the LSD forms, via toLSD, of an instantiated scenario's
 * formulas. Each group keeps its membership and order. Modal control rules are passed through
 * unconverted and the superclass receives null as its second argument.
 */
package logic.scenario;

import java.util.ArrayList;
import java.util.Iterator;

import logic.base.LogicFormula;
import logic.container.ArrayLF;

public final class LSDScenario extends Scenario {

   public LSDScenario(InstantiatedScenario inst) {
      super(inst.context, null, new ArrayLF(), new ArrayLF(), new ArrayLF(),
         new ArrayLF(), new ArrayLF(), new ArrayList(), new ArrayLF(), 
         inst.ModalControlRules);
      for (Iterator it = inst.Observations.iterator(); it.hasNext(); ) {
         Observations.add(((LogicFormula) it.next()).toLSD());
      }
      for (Iterator it = inst.ScheduleStatements.iterator(); it.hasNext(); ) {
         ScheduleStatements.add(((LogicFormula) it.next()).toLSD());
      }
      for (Iterator it = inst.AcausalConstraints.iterator(); it.hasNext(); ) {
         AcausalConstraints.add(((LogicFormula) it.next()).toLSD());
      }
      for (Iterator it = inst.CausalConstraints.iterator(); it.hasNext(); ) {
         CausalConstraints.add(((LogicFormula) it.next()).toLSD());
      }
      for (Iterator it = inst.GoalStatements.iterator(); it.hasNext(); ) {
         GoalStatements.add(((LogicFormula) it.next()).toLSD());
      }
      // Feature definitions are converted by FeatureDefinition's own toLSD rather than a
      // formula's.
      for (Iterator it = inst.FeatureDefinitions.iterator(); it.hasNext(); ) {
         FeatureDefinitions.add(((FeatureDefinition) it.next()).toLSD());
      }
      for (Iterator it = inst.ControlRules.iterator(); it.hasNext(); ) {
         ControlRules.add(((LogicFormula) it.next()).toLSD());
      }
   } // LSDScenario(InstantiatedScenario)

}
