package com.brarolor.actions;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.events.SessionResourceManager;
import com.pelrizo.more.channel.field.FlowForm;
import com.pelrizo.more.util.java.rules.ColumnRule;
import com.pelrizo.more.util.java.rules.ComparisonType;
import com.pelrizo.more.util.java.rules.QueryRules;

import java.util.Enumeration;

/**
 * Simple reader for multiple entities using references. Setup params: -
 * "entity.N" = The entity to read. -
 * "entity.N.ref.M" = The attribute holding the code of the referenced row. -
 * "entity.N.refEntity.M" = The entity where the reference is defined. -
 * "entity.N.refAttribute.M" = The column of the referenced entity to read. -
 * "entity.N.refResultAttribute.M" = The attribute where the resulting reference is
 * stored. - "entity.N.refResultFormat.M" = "translate" to translate the resulting
 * reference value.
 */
public class TableReadAction
extends FlowForm
{

	@Override
	public String getLabel()
	{
		return this.setFlowName("tableread");
	}

	@Override
	public boolean saveAndReturn()
	{
		Sequence entities = new ArrayList();
		Sequence refLists = new ArrayList();

		// Prepate the data from the setup:
		int i = 0;
		// entity.N is read from N = 0 until the first missing index; each entity's entity.N.ref.M
		// list likewise stops at the first missing M.
		while (this.getValue("entity." + i) != null) {
			entities.add(this.getValue("entity." + i));

			Dictionary2 refList = new Hashtable();
			int j = 0;
			while (this.getValue("entity." + i + ".ref." + j) != null) {
				Dictionary2 reference = new Hashtable();
				reference.put("refEntity", this.getValue("entity." + i + ".refEntity." + j));
				reference.put("refAttribute", this.getValue("entity." + i + ".refAttribute." + j));
				reference.put("refResultAttribute", this.getValue("entity." + i + ".refResultAttribute." + j));
				reference.put("refResultFormat", this.getValue("entity." + i + ".refResultFormat." + j));
				// References are keyed by the source attribute, so two refs on the same attribute
				// keep only the last one.
				refList.put(this.getValue("entity." + i + ".ref." + j), reference);
				j++;
			}
			refLists.add(refList);
			i++;
		}

		Sequence result = new ArrayList();
		for (i = 0; i < entities.count(); i++) {
			// Read the current entity with the given rules:
			String entityName = (String) entities.get(i);
			// Each entity is filtered by the query rules registered under its own name.
			QueryRules queryRules = this.newRules(entityName);
			Sequence entityValue = this.getProfiler().findWhere(
					entityName, queryRules);

			// Process foreign references for each row:
			Dictionary2 refList = (Dictionary2) refLists.get(i);
			if (refList.count() > 0) {
				int j = 0;
				while (j < entityValue.count()) {
					Dictionary2 field = (Dictionary2) entityValue.get(j);

					// Apply each reference found:
					for (Enumeration<String> enumeration = refList.keys(); enumeration
					.hasMoreElements();) {
						String keyRef = enumeration.nextElement();
						String refEntityName = (String) ((Dictionary2) refList.get(keyRef))
						.get("refEntity");
						String refAttribute = (String) ((Dictionary2) refList.get(keyRef))
						.get("refAttribute");

						// Get the referenced data:
						queryRules = new QueryRules();
						// The referenced row is found by its code column matching this row's
						// attribute value; only the first match supplies the value.
						queryRules.add(new ColumnRule("code",
								ComparisonType.EQUAL, field.get(keyRef)));
						Sequence query = this.getProfiler().findWhere(
								refEntityName, queryRules);
						if (query.count() == 0) {
							continue;
						}

						String resultAttr = (String) ((Dictionary2) refList.get(keyRef))
						.get("refResultAttribute");
						String resultFormat = (String) ((Dictionary2) refList.get(keyRef))
						.get("refResultFormat");
						String referencedValue = (String) ((Dictionary2) query
								.get(0)).get(refAttribute);

						// Adjust format of the result:
						if ("translate".equals(resultFormat)) {
							// translate runs the value through the session translation; any other
							// format stores it as read.
							referencedValue = SessionResourceManager
							.getText(referencedValue, null, getContext().getSink());
						}
						// Store the field:
						field.put(resultAttr, referencedValue);
					}
					j++;
				}
			}

			// One row list per entity, in setup order; the rows were changed in place to carry the
			// resolved reference values.
			result.add(entityValue);
		}

		// Resulting value:
		this.returnValue = result;

		return super.saveAndReturn();
	}
}
