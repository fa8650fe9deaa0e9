/*
 * Totals numeric child attributes per parent. Children are the childEntity rows whose refAttribute
 * equals parentCode, and each childAttribute.N sum is stored as parentAttribute.N on the parent
 * row.
 */
package com.brarolor.actions;

import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.field.FlowForm;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.rules.QueryRules;

public class SumChildrenAction
  extends FlowForm
{

  @Override
  public String getLabel()
  {
    return this.setFlowName("sumchilds");
  }

  @Override
  public boolean hasFormCode()
  {
    return false;
  }
  
  @Override
  public boolean saveAndReturn()
  {
    String entity = this.getValue("entity");
    String childEntity = this.getValue("childEntity");
    String refAttribute = this.getValue("refAttribute");
    String parentCode = this.getValue("parentCode");
    // Result to the parent entity:
    Dictionary2 values = new Hashtable();

    // Obtain all the children entities for the given parent:
    Sequence childs = this.getProfiler()
      .findByField(childEntity, refAttribute, parentCode, 0);

    // Obtain each sum attribute:
    int i = 0;
    // Pairs are read from index 0 upward, and the loop stops at the first missing childAttribute,
    // so a gap ends the list.
    while (this.getValue("childAttribute." + i) != null) {
      String parentAttribute = this.getValue("parentAttribute." + i);
      String childAttribute = this.getValue("childAttribute." + i);
      // Compute the sum:
      double sum = 0;
      int j = 0;
      while (j < childs.count()) {
        // Values that can't be turned into a number count as 0.0; for child amounts 2, "x" and 3.5
        // the sum is 5.5.
        sum += ValueUtils.toDouble(((Dictionary2) childs
          .get(j)).get(childAttribute), 0.0);
        j++;
      }
      values.put(parentAttribute, sum);
      i++;
    }

    QueryRules queryRules;
    // Update the parent table with the computed sums:
    queryRules = new QueryRules();
    queryRules.addEqual("code", parentCode);
    // The parent is matched by its code; true is returned regardless of the update.
    this.getProfiler().updateWhere(entity, values, queryRules);

    return true;
  }
}
