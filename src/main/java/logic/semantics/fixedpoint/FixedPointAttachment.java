/*
 * Turns a five-token argument string into a fixed-point value domain and registers it in the
 * scenario's context. initialize splits the string on whitespace, checks the token count and the
 * size limit, builds the domain, and adds it to both the name map and the domain list. It then
 * declares up to six variables ranging over the new domain. A prefix token of "-" becomes an empty
 * prefix, so value names are then bare numbers.
 */
package logic.semantics.fixedpoint;

import java.util.StringTokenizer;

import logic.scenario.InputScenario;
import logic.scenario.ScenarioContext;
import logic.semantics.AttachmentArgumentException;
import logic.semantics.SemanticAttachment;
import logic.semantics.SemanticException;
import logic.value.NormalValueDomain;
import logic.value.ValueDomain;
import logic.value.ValueVariable;

/**
 * This attachment creates a fixed-point value domain.
 * It takes the following arguments:
 * name prefix min max decimals
 * (a prefix of "-" means no prefix)
 */
public class FixedPointAttachment implements SemanticAttachment {

	public String documentation() {
		return "This attachment creates a fixpoint value domain."+
		"<<To be documented>>";
	}

	public void initialize(String arguments, InputScenario scenario) throws SemanticException {
		StringTokenizer st = new StringTokenizer(arguments," \t\n\r");
		int numtokens = st.countTokens();
		if (numtokens != 5) {
			throw new AttachmentArgumentException("Expected 5 arguments, got "+numtokens);
		}
		String name = st.nextToken();
		String prefix = st.nextToken();
		// A min, max or decimals token that is not an integer makes Integer.parseInt throw
		// NumberFormatException rather than a SemanticException.
		int min = Integer.parseInt(st.nextToken());
		int max = Integer.parseInt(st.nextToken());
		int decimals = Integer.parseInt(st.nextToken());
		
		// Checking here reports a too-large range as an attachment argument error instead of the
		// IllegalArgumentException the constructor would throw.
		if (!FixedPointValueDomain.canBeCreated(min, max, decimals)) {
			throw new AttachmentArgumentException("The fixed-point value domain would be too large.\n"+
			      	"(max - min) * 10^decimals must be at most 2147483647.");
		}
				
		NormalValueDomain booleandomain = scenario.context.booleandomain;
		ValueDomain domain = new FixedPointValueDomain(name, min, max, decimals, prefix.equals("-")?"":prefix);
		scenario.context.ValueDomains.put(domain.getName(), domain);
		scenario.context.vdarray.add(domain);
		
		String s = domain.getName();
		ScenarioContext context = scenario.context;
	       	// Declares the domain name itself and the name followed by 1 to 5, so domain "temp"
	       	// gives temp, temp1 up to temp5. Each one is skipped if that name is already declared
	       	// or already names a value, so earlier declarations are never replaced.
	       	if (context.declared.get(s) == null && context.getValueWithName(s)==null) {
	       		context.declared.put(s, ValueVariable.getCanonical(s, domain));
		}
		if (context.declared.get(s+"1") == null && context.getValueWithName(s+"1")==null) {
	        	context.declared.put(s+"1", ValueVariable.getCanonical(s+"1", domain));
		}
		if (context.declared.get(s+"2") == null && context.getValueWithName(s+"2")==null) {
	        	context.declared.put(s+"2", ValueVariable.getCanonical(s+"2", domain));
		}
		if (context.declared.get(s+"3") == null && context.getValueWithName(s+"3")==null) {
	        	context.declared.put(s+"3", ValueVariable.getCanonical(s+"3", domain));
		}
		if (context.declared.get(s+"4") == null && context.getValueWithName(s+"4")==null) {
	      		context.declared.put(s+"4", ValueVariable.getCanonical(s+"4", domain));
		}
		if (context.declared.get(s+"5") == null && context.getValueWithName(s+"5")==null) {
	        	context.declared.put(s+"5", ValueVariable.getCanonical(s+"5", domain));
		}
	}
}
