/*
 * A graph vertex with a type, a code and a data map, plus outgoing edges grouped first by the
 * target node's type and then by link key. addEdge records an edge on this node only, and forward
 * reads the edges back by type and key.
 */
package com.pelrizo.more.model.java;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;

import java.io.Serializable;

public class Node implements Serializable 
{
	
	protected Dictionary2 edges;

	public final String type;
	public final String code;
	public final Dictionary2 data;
	
	public Node(String type, String code, Dictionary2 data) 
	{
		this.type = type;
		this.code = code;
		this.data = data;
	}
	
	/**
	 * Each level is created lazily with capacity 1, and adding the same node twice stores it
	 * twice.
	 */
	public void addEdge(String key, Node n) 
	{
		if (edges == null) 
		{
			edges = new Hashtable(1);
		}
		
		if (edges.get(n.type) == null) 
		{
			edges.put(n.type, new Hashtable(1));
		}
		
		if (((Dictionary2)edges.get(n.type)).get(key) == null) 
		{
			((Dictionary2)edges.get(n.type)).put(key, new ArrayList(1));
		}
		((Sequence)((Dictionary2)edges.get(n.type)).get(key)).add(n);
	}
	
	/**
	 * A missing level yields a new empty list. Otherwise the stored sequence itself is returned,
	 * so adding to it adds edges.
	 */
	public Sequence forward(String nodeType, String link) {
		if (edges == null || edges.get(nodeType) == null || ((Dictionary2)edges.get(nodeType)).get(link) == null) 
		{
			return new ArrayList(0);
		} 
		
		return (Sequence)((Dictionary2)edges.get(nodeType)).get(link);
	}
	
}
