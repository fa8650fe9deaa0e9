/*
 * Reloads the current page of the form's first ContainerGrid_legacy field and adds each record's
 * distance in km from the current position. Only records within the configured distance band are
 * kept as that field's value.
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

public class GeoRadiusFilter extends GeoActionBase {
	@Override
	public String getLabel() {
		return super.setFlowName("geo1");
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
		QueryResult resultSet = this.getProfilerFor(fieldId).findPage(list.getCode(), list.getCurrentPage(),
				list.getLevel(), list.getFilter());

		// Filtrar por raio
		// Obter coordenadas actuais
		Dictionary2 pos = this.getPosition();
		// Coordinates are cast directly, so getPosition must yield Double values.
		double latitude = (Double) pos.get("latitude");
		double longitude = (Double) pos.get("longitude");

		// Campo para obter a distância
		this.addDistanceField(resultSet.getRecords(), latitude, longitude,
				"distance", "latitude", "longitude");

		// Filtrar
		double minDistance = ValueUtils.toDouble(this.getOrDefault(
				"minDistance", 0));
		double maxDistance = ValueUtils.toDouble(this.getOrDefault(
				"maxDistance", Double.MAX_VALUE));
		Sequence results = this.filterByRange(resultSet.getRecords(),
				minDistance, maxDistance, "distance");

		// Resultados
		list.setTotalCount(results.count());
		this.setValue(fieldId, results);

		// Continuar com o fluxo
		return null;
	}
}
