/*
 * Holds search criteria (filters, orders, an offset and count range, selected fields, distinct and
 * includeEntries flags, aggregates and group-by columns) and converts them to and from flat
 * key/value dictionaries. Criteria arrive three ways: numbered field., type. and value. entries
 * folded by addFromEntries, a parenthesised text syntax read by parseRules, or the direct add
 * methods. The text parser is a set of recursive static methods that share one ParseCursor. Each
 * method leaves cursor.value at a known place, usually the closing ')', and its caller continues
 * from there. writeTo and readProperties use the same key names, and encode and parse wrap them in
 * Serializer and Deserializer to give a string form.
 */
package com.pelrizo.more.util.java.rules;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.util.java.DataUtil;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.serialization.Deserializer;
import com.pelrizo.more.util.java.serialization.Serializer;
import com.pelrizo.more.util.java.kernel.Variables;

/**
 * Filtering rules for search operations.
 */
public class QueryRules {
	/**
	 * Row range; a value of 0 is the default and is left out by writeTo and toString.
	 */
	private int offset = 0;
	private int count = 0;
	/**
	 * Top-level filters, an AND list (type 0, as in parseFilterList); parseRules may replace the
	 * whole object.
	 */
	private FilterList filters = new FilterList(0);
	private OrderList orders = new OrderList();
	/**
	 * Holds Aggregate items, while groupBy holds Column items; both are only ever ArrayList
	 * instances, which the casts in copy rely on.
	 */
	private Sequence groups = new ArrayList();
	private Sequence groupBy = new ArrayList();
	/**
	 * Null until set, meaning no field list; copy shares this reference.
	 */
	private Sequence fields = null;
	private boolean distinct;
	private boolean includeEntries;

	
	public QueryRules() {
		this.offset = 0;
		this.count = 0;
		this.distinct = false;
		this.includeEntries = false;

	}
	
	public QueryRules(Dictionary2 properties) {
		this("", properties);
	}
	
	public QueryRules(Sequence entries) {
		this();
		addFromEntries(entries);
	}
	
	public QueryRules(String prefix, Dictionary2 properties) {
		this();
		readProperties(prefix, properties);
	}
	
	/**
	 * Called with i just past the operator token. The key is read first; ASC or DESC turns it into
	 * an Order with direction 0 or 1, otherwise the next token becomes the rule value. Example "(=
	 * name 'a b')": the key "name" ends on the space at 7, the value starts at 8, the quotes keep
	 * its space, and the cursor ends on the ')' at 13.
	 */
	private static Term parseTerm(String term, String value, int i, ParseCursor cursor, Dictionary2 vars) {
		cursor.value = i;
		String key = null;
		Term obj = null;
		key = (String)parseToken(value, cursor.value, cursor, vars);
		
		if("ASC".equals(term))obj = new Order(key, 0);
		else if("DESC".equals(term))obj = new Order(key, 1);
		else{
			// The +1 skips the one separator after the key; a value starting with '(' is parsed as
			// a whole expression.
			boolean nested = value.charAt(cursor.value+1) == '(';
			Object object = parseToken(value, cursor.value+1, cursor, vars);
			// A nested value such as (VAR name) leaves the cursor on its own ')'.
			if(nested)cursor.value++;
			obj = new ColumnRule(key, ComparisonType.fromSymbol(term), object);
		}
		
		return obj;
	}
	
	/**
	 * Type 0 builds an AND list and 1 an OR list. Returns with the cursor on the closing
	 * ')'.
	 */
	private static Object parseFilterList(int type, String value, int i, ParseCursor cursor, Dictionary2 vars) {
		FilterList list = new FilterList(type);
		
		for(cursor.value = i; cursor.value < value.length(); cursor.value++){
			// A nested expression leaves the cursor on its own ')', which the loop increment steps
			// over; its result is cast to Filter, so items must be filter expressions. Any
			// character other than '(', ' ' or ')' is skipped.
			if(value.charAt(cursor.value) == '(')
				list.add((Filter)parseExpression(value, cursor.value, cursor, vars));
			else if(value.charAt(cursor.value) == ' ');
			else if(value.charAt(cursor.value) == ')'){
				break;
			}
		}
		
		return list;
	}
	
	/**
	 * Expects '(' at i; otherwise, also when i is past the end, returns null with the cursor at i.
	 * The first token is upper-cased, so keywords and operators match in any case, and it picks a
	 * list, a variable lookup or a single term.
	 */
	private static Object parseExpression(String value, int i, ParseCursor cursor, Dictionary2 vars) {
		Object obj = null;
		cursor.value = i;
		
		if(value.length() > cursor.value && value.charAt(cursor.value) == '('){
			cursor.value++;
			String term = ((String)parseToken(value, cursor.value, cursor, vars)).toUpperCase();
			
			if("AND".equals(term))
				obj = parseFilterList(0, value, cursor.value+1, cursor, vars);
			else if("OR".equals(term))
				obj = parseFilterList(1, value, cursor.value+1, cursor, vars);
			else if("ORDER".equals(term))
				obj = parseOrderList(value, cursor.value+1, cursor, vars);
			else if("VAR".equals(term)){
				// The wrapper exists only inside this call, so it is built again for each VAR
				// unless the caller already passed a Variables.
				if(!(vars instanceof Variables))vars = new Variables(vars);
				
				String name = (String)parseToken(value, cursor.value+1, cursor, vars);
				
				obj = ((Variables)vars).get(name);
			}
			else obj = parseTerm(term, value, cursor.value+1, cursor, vars);
		}
		
		return obj;
	}
	
	private static Object parseOrderList(String value, int i, ParseCursor cursor, Dictionary2 vars) {
		OrderList list = new OrderList();
		
		for(cursor.value = i; cursor.value < value.length(); cursor.value++){
			// The result is cast to Order, so each item must produce one, such as (ASC x) or (DESC
			// x).
			if(value.charAt(cursor.value) == '(')
				list.add((Order)parseExpression(value, cursor.value, cursor, vars));
			else if(value.charAt(cursor.value) == ' ');
			else if(value.charAt(cursor.value) == ')'){
				// Steps past the closing ')', so unlike parseFilterList the cursor ends one
				// character after the list.
				cursor.value++;
				break;
			}
		}
		
		return list;
	}
	
	/**
	 * Reads one token at i: a '(' starts a nested expression, otherwise characters are collected
	 * until an unquoted space or ')'. Single quotes toggle quoting and are not kept; a backslash
	 * before a quote adds a literal quote, is kept before other ordinary characters and is dropped
	 * before a space or ')'. Example: it\'s reads as it's, and a\b stays a\b.
	 */
	private static Object parseToken(String expression, int i, ParseCursor cursor, Dictionary2 vars){
		boolean flag = false;//inside quotes flag
		boolean flag2 = false;//backslash on previous char flag
		boolean done = false;
		Object object;
		cursor.value = i;

		// i must lie inside the string, as this charAt runs before any length check.
		if (expression.charAt(cursor.value) == '(') {
			object = parseExpression(expression, i, cursor, vars);
		} else {
			StringBuffer token = new StringBuffer();
			
			while(cursor.value < expression.length() && ! done){
				switch(expression.charAt(cursor.value)){
				case '\\':flag2 = true;break;
				case '\'':
					if(flag2) token.append(expression.charAt(cursor.value));
					else if(flag) flag = false;
					else flag = true;
					flag2 = false;
					break;
				case ' ':
				case ')':
					if(flag) token.append(expression.charAt(cursor.value));
					else done = true;
					flag2 = false;
					break;
				default:
					if(flag2)token.append('\\');
					token.append(expression.charAt(cursor.value));
					flag2 = false;
				}
				
				// Moving only while not done is what leaves the cursor on the terminating space or
				// ')'.
				if(!done)cursor.value++;
			}
			
			object = token.toString();
		}

		return object;
	}
	
	/**
	 * Null or empty text gives null rather than empty rules; other text must deserialize to a
	 * Dictionary2, which is read with no prefix.
	 */
	public static QueryRules parse(String rules){
		return rules == null ||  rules.length() == 0 ? null : new QueryRules((Dictionary2)Deserializer.deserialize(rules));
	}
	
	/**
	 * Scans indexes from 0 until the first missing type key, so a gap ends the scan: with type.0,
	 * type.1 and type.3 only two entries are read.
	 */
	private static Sequence readFilterEntries(String prefix, Dictionary2 properties) {
		Sequence entries = new ArrayList();
		
		for(int i = 0; properties.get(prefix + "type." + i) != null; i++){
			Dictionary2 entry = new Hashtable();
			
			entry.put("field", properties.get(prefix + "field." + i));
			entry.put("type", properties.get(prefix + "type." + i));
			entry.put("value", properties.get(prefix + "value." + i));
			
			entries.add(entry);
		}
		
		return entries;
	}	
	
	public void addOrderField(String name, int direction){
		orders.add(name, direction);
	}
	
	/**
	 * A term that is neither a Filter nor an Order is ignored.
	 */
	public void addTerm(Term term){
		if(term instanceof Filter)add((Filter)term);
		else if(term instanceof Order)add((Order)term);
	}
	
	public void removeFilter(String name, ComparisonType type){
		filters.remove(name, type);
	}
	
	/**
	 * Only DESC, in any case, gives direction 1; null or any other text gives ascending 0.
	 */
	public void addOrderWithDirection(String name, String direction){
		if(direction != null && "DESC".equals(direction.toUpperCase()))orders.add(name, 1);
		else orders.add(name, 0);
	}
	
	public void setFields(Sequence fields) {
		this.fields = fields;
	}
	
	public void add(Filter filter){
		this.filters.add(filter);
	}
	
	public void add(Order order){
		this.orders.add(order);
	}
	
	public void add(String name, ComparisonType type, Object value) {
		add(new ColumnRule(name, type, value));
	}
	
	/**
	 * When the symbol is ORDER in any case, value is the direction text and must be a String.
	 */
	public void add(String name, String symbol, Object value) {
		if(symbol != null && "ORDER".equals(symbol.toUpperCase()))addOrderWithDirection(name, (String)value);
		else add(name, ComparisonType.fromSymbol(symbol), value);
	}
	
	public void addEqual(String name, Object value){
		filters.addEqual(name, value);
	}

	/**
	 * The latest filter waits in lastFilter and is added only when a later plain entry or the end
	 * arrives, so a following OR entry can still pull it into an OR list. Example a=1, OR, b=2,
	 * c=3: a waits, OR wraps it in a new list, b joins that list when its getType() is "OR"
	 * because the previous type was OR, c commits the list and waits itself, and the end adds c.
	 */
	public void addFromEntries(Sequence entries) {
		Filter lastFilter = null;
		String lastType = null;
		
		for (int i = 0; i < entries.count(); i++) {
			Dictionary2 entry = (Dictionary2)entries.get(i);
			String name = (String)entry.get("field");
			String type = (String)entry.get("type");
			Object value = entry.get("value");
			
			// ORDER entries go straight to the orders and leave lastFilter waiting.
			if(type != null && "ORDER".equals(type.toUpperCase())){
				add(name, type, value);
				// order entries do not change the previous filter type
				type = lastType;
			}
			else if(type != null && "OR".equals(type.toUpperCase())){
				FilterList orList;
				
				// An OR entry's own field and value are ignored; it reuses a waiting OR list or
				// wraps the waiting filter in a new type 1 list.
				if(lastFilter != null && lastFilter instanceof FilterList && "OR".equals(lastFilter.getType()))
					orList = (FilterList)lastFilter;
				else{
					orList = new FilterList(1);
					orList.add(lastFilter);
				}
				
				lastFilter = orList;
			}else if(lastFilter != null) {
				// An entry joins the OR list only right after an OR entry; otherwise the waiting
				// filter is committed and this entry takes its place.
				if(lastFilter instanceof FilterList && "OR".equals(lastFilter.getType()) &&
					lastType != null && "OR".equals(lastType.toUpperCase()))
					((FilterList)lastFilter).add(name, type, value);
				else{
					add(lastFilter);
					lastFilter =  new ColumnRule(name, ComparisonType.fromSymbol(type), value);
				}
			}
			else lastFilter = new ColumnRule(name, ComparisonType.fromSymbol(type), value);
			
			lastType = type;
		}
		
		// The loop never commits the last waiting filter, so it is added here.
		if(lastFilter != null)add(lastFilter);
	}
	
	/**
	 * Serializa estes requisitos como um Hashtable.
	 * 
	 * @return Hashtable contendo todos os elementos.
	 */
	public Dictionary2 toMap(){
		return this.writeTo(new Hashtable());
	}

	public boolean isIncludeEntries() {
		return includeEntries;
	}

	public boolean isDistinct(){
		return distinct;
	}

	public int getOffset() {
		return offset;
	}

	public int getCount() {
		return this.count;
	}

	public Sequence getFields() {
		return fields;
	}
	
	public FilterList getFilters(){
		return filters;
	}
	
	public OrderList getOrders(){
		return orders;
	}
	
	public Sequence getGroups(){
		return groups;
	}
	
	public Sequence getGroupBy(){
		return groupBy;
	}
	
	/**
	 * filters and orders are cloned and groups and groupBy get new list objects, but fields is the
	 * same Sequence, so changing its contents affects both instances.
	 */
	public QueryRules copy() {
		QueryRules rules = new QueryRules();
		
		rules.filters = this.filters.clone();
		rules.orders = this.orders.clone();
		rules.fields = this.fields;
		rules.offset = this.offset;
		rules.count = this.count;
		rules.distinct = this.distinct;
		rules.includeEntries = this.includeEntries;
		rules.groups = new ArrayList(((ArrayList)this.groups).toArray());
		rules.groupBy = new ArrayList(((ArrayList)this.groupBy).toArray());
		
		return rules;
	}
	

	/**
	 * Filters come first, then orders, and writeTo numbers them in this order: with two filters
	 * and one order, the order is written at index 2.
	 */
	public Sequence getAllTerms(){
		ArrayList terms = new ArrayList();
		
		terms.addRange(this.getFilters().getList());
		terms.addRange(this.getOrders().getList());
		
		return terms;
	}
	
	/**
	 * Like readProperties, this overwrites the flags and range but adds entries and groups to
	 * those already held.
	 */
	public void loadFrom(Dictionary2 properties) {
		readProperties("", properties);
	}

	/**
	 * Escreve as propriedades desta instancia de QueryRules
	 * no Dictionary2 metadata passado como parâmetro.
	 * 
	 * @param metadata Dictionario que será usado para guardar as informações.
	 * @return O Dictionary passado é retornado, por conveniencia.
	 */
	public Dictionary2 writeTo(Dictionary2 metadata){
		Sequence allTerms = this.getAllTerms();

		for (int i = 0; i < allTerms.count(); i++) {
			// Each term is cast to Dictionary2 and read through its field, type and value keys.
			Dictionary2 entry = (Dictionary2) allTerms.get(i);

			metadata.put("field." + i, entry.get("field"));
			metadata.put("type." + i, entry.get("type"));
			metadata.put("value." + i, entry.get("value"));
		}
		
		// Only values that differ from the readProperties defaults of false and 0 are written, so
		// reading the map back restores the omitted ones.
		if (this.distinct) metadata.put("distinct", this.distinct);
		if (this.includeEntries) metadata.put("includeEntries", this.includeEntries);
		if (this.offset > 0) metadata.put("offset", this.offset);
		if (this.count > 0) metadata.put("count", this.count);
		// readAttributes is comma-joined, and readProperties splits it on ',' or ';'; an empty
		// field list is not written.
		if (this.fields != null && this.fields.count() > 0) {
			StringBuffer fieldsBuffer = new StringBuffer();
			
			for (int i = 0; i < this.fields.count(); i++) {
				String field = (String) this.fields.get(i);
				
				if (fieldsBuffer.length() > 0) fieldsBuffer.append(",");
				fieldsBuffer.append(field);
			}
			
			metadata.put("readAttributes", fieldsBuffer.toString());
		}
		
		
		// These keys match the ones readProperties scans, which stops at the first missing
		// group.operation or group.by index.
		for(int i = 0; i < groups.count(); i++){
			Aggregate aggregate = (Aggregate)groups.get(i);
			
			metadata.put("group.operation." + i, aggregate.operation);
			metadata.put("group.value." + i, aggregate.value);
			metadata.put("group.operationValueAlias." + i, aggregate.resultName);
		}
		for(int i = 0; i < groupBy.count(); i++){
			Column by = (Column)groupBy.get(i);
			
			metadata.put("group.by." + i, by.name);
			metadata.put("group.byAlias." + i, by.alias);
		}
		
		return metadata;
	}

	public void setRange(int start, int count) {
		this.offset = start;
		this.count = count;
	}

	public void removeTerm(String name, String symbol) {
		if(symbol != null && "ORDER".equals(symbol.toUpperCase()))removeOrder(name);
		else removeFilter(name, ComparisonType.fromSymbol(symbol));
	}

	@Override
	public Object clone(){
		return this.copy();
	}
	
	public void setIncludeEntries(boolean includeEntries) {
		this.includeEntries = includeEntries;
	}

	/**
	 * Devolve uma representação destas regras na forma de string.
	 * Usa Serializer.serialize(toMap()).
	 * 
	 * @return Regras de pesquisa em forma de string.
	 */
	public String encode() {
		return Serializer.serialize(this.toMap());
	}
	
	/**
	 * Also resets offset to 0, so a start set earlier with setRange is lost.
	 */
	public void setCount(int count) {
		this.offset = 0;
		this.count = count;
	}
	
	public void addOrderAscending(String name){
		orders.add(name, 0);
	}
	
	public void removeOrder(String name){
		orders.remove(name);
	}
	
	/**
	 * Interpreta regras textuais.
	 * 
	 * @param rules Regras a interpretar.
	 * @param vars Contem parametros de substituição, usados por (VAR nome).
	 */
	public void parseRules(String rules, Dictionary2 vars){
		// Reads at most two top-level expressions. A filter or order list replaces the current
		// one, and a single column rule as the first term is added to the filters; any other
		// result is dropped. Example "(AND (= a 1)) (ORDER (DESC b))": the AND list replaces
		// filters with the cursor on its ')' at 12, then the '(' at 14 starts the ORDER list,
		// which replaces orders.
		ParseCursor cursor = new ParseCursor(this);

		Object firstTerm = parseExpression(rules, 0, cursor, vars);
		
		if(firstTerm instanceof FilterList)
			this.filters = (FilterList)firstTerm;
		else if(firstTerm instanceof OrderList)
			this.orders = (OrderList)firstTerm;
		else if(firstTerm instanceof ColumnRule)
			this.filters.add((Filter)firstTerm);
		
		// If the text does not begin with '(', the first result is null and the search from 0
		// parses the first '(' found.
		int next = rules.indexOf('(', cursor.value);
		if(next >= 0){
			Object secondTerm = parseExpression(rules, next, cursor, vars);
			
			if(secondTerm instanceof FilterList)
				this.filters = (FilterList)secondTerm;
			else if(secondTerm instanceof OrderList)
				this.orders = (OrderList)secondTerm;
		}
	}
	public void setFieldNames(String[] fields) {
		setFields(new ArrayList(fields));
	}


	/**
	 * Carrega características dos Dictionaries de configuração.
	 */
	public void readProperties(String prefix, Dictionary2 properties) {
		// A non-empty prefix gets a '.' separator, so the prefix "search" reads keys such as
		// search.offset.
		if(prefix != null && prefix.length() > 0) prefix += ".";
		
		this.distinct = ValueUtils.toBoolean(properties.get(prefix + "distinct"), false);
		this.includeEntries = ValueUtils.toBoolean(properties.get(prefix + "includeEntries"), false);
		this.offset = ValueUtils.toInt(properties.get(prefix + "offset"), 0);
		this.count = ValueUtils.toInt(properties.get(prefix + "count"), 0);
		
		if (properties.get(prefix + "readAttributes") != null){
			this.setFieldNames(StringUtils.split((String)properties.get(prefix + "readAttributes"),
					new char[] { ',', ';' }));
		}
		
		// Entries are added before the rules text, so a filter or order list from that text
		// replaces what the entries added; the same properties serve as vars for (VAR name).
		this.addFromEntries(QueryRules.readFilterEntries(prefix, properties));
		if(properties.get(prefix + "rules") != null)
			this.parseRules((String)properties.get(prefix + "rules"), properties);
		
		for(int i = 0; properties.get(prefix + "group.operation." + i) != null; i++){
			groups.add(new Aggregate(
					(String)properties.get(prefix + "group.operation." + i),
					(String)properties.get(prefix + "group.value." + i),
					(String)properties.get(prefix + "group.operationValueAlias." + i)));
		}
		for(int i = 0; properties.get(prefix + "group.by." + i) != null; i++){
			groupBy.add(new Column(
					(String)properties.get(prefix + "group.by." + i),
					(String)properties.get(prefix + "group.byAlias." + i)));
		}
	}

	public void setDistinct(boolean distinct) {
		this.distinct = distinct;
	}
	
	@Override
	public String toString(){
		// Each part starts with a space; filters show only their count, and an offset or count of
		// 0 is left out.
		String txt = "";
		
		if(this.filters != null)txt = " filters=#" + filters.getCount();
		if(this.orders != null)txt += " orders=" + DataUtil.valueToString(orders.getList());
		if(this.fields != null)txt += " fields=" + DataUtil.valueToString(this.fields);
		if(this.offset > 0)txt += " start=" + this.offset;
		if(this.count > 0)txt += " count=" + this.count;
		if(this.distinct)txt += " DISTINCT";
		
		return txt;
	}
}
