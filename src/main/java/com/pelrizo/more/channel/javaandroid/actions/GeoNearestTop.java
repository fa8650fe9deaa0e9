/*
 * Reloads the current page of the form's first ContainerGrid_legacy field and adds each record's
 * distance in km from the current position. It sorts the records nearest first and stores them as
 * that field's value.
 */
package com.pelrizo.more.channel.javaandroid.actions;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.more.channel.javaandroid.fields.legacy.ContainerGrid_legacy;
import com.pelrizo.more.channel.javaandroid.fields.legacy.SearchableListField;
import com.pelrizo.more.util.java.ServiceResponse;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.query.QueryResult;

public class GeoNearestTop extends GeoActionBase {
	@Override
	public String getLabel() {
		return super.setFlowName("geo2");
	}

	@Override
	public ServiceResponse convert(Object value) {
		// Obter campo lista
		SearchableListField list = null;
		for (int i = 0; i < this.fields.count(); i++) {
			FormField field = (FormField) this.fields.get(i);
			if (field instanceof ContainerGrid_legacy) {
				list = (SearchableListField) field;
				break;
			}
		}

		// Processar filtro
		String fieldId = list.getId();
		this.removeValue(fieldId);
		// Page number, level and filter all come from the list's current state.
		QueryResult resultSet = this.getProfilerFor(fieldId).findPage(list.getCode(), list.getCurrentPage(),
				list.getLevel(), list.getFilter());

		// Mais próximos
		// Obter coordenadas actuais
		Dictionary2 pos = this.getPosition();
		// Coordinates are cast directly, so getPosition must yield Double values.
		double latitude = (Double) pos.get("latitude");
		double longitude = (Double) pos.get("longitude");

		// Campo para obter a distância
		this.addDistanceField(resultSet.getRecords(), latitude, longitude,
				"distance", "latitude", "longitude");

		// Ordenar por distância
		Sequence results = this.sortByFieldOrder(resultSet.getRecords(),
				"distance", true);
		// top comes from the list's "top" property, default 5. With 12 matching records the total
		// count becomes min(12, 5) = 5, and the stored value is the whole sorted page.
		int top = ValueUtils.toInt(list.getProperty("top"), 5);
		list.setTotalCount(Math.min(resultSet.getTotalCount(), top));
		this.setValue(fieldId, results);

		// Continuar com o fluxo
		return null;
	}
}
