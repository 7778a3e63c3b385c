package com.altero.pugpig.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

/**
 * XPath queries over an XML document.
 */
public class XMLDOMParser {
    private Document document;

    /** Parses the data; a document that does not parse answers every query with null. */
    public Object initWithData(byte[] data) {
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            builder.setErrorHandler(null);
            document = builder.parse(new ByteArrayInputStream(data));
        } catch (Exception e) {
            Log.log("XML parse error: %s", e.getMessage());
            document = null;
        }
        return this;
    }

    public Node[] nodesFromQuery(String query) {
        if (document == null) return null;
        try {
            NodeList list = (NodeList) XPathFactory.newInstance().newXPath().evaluate(query, document, XPathConstants.NODESET);
            if (list.getLength() == 0) return null;
            Node[] nodes = new Node[list.getLength()];
            for (int i = 0; i < nodes.length; i++) nodes[i] = list.item(i);
            return nodes;
        } catch (Exception e) {
            return null;
        }
    }

    /** The text of the first node found, or null when there is none. */
    public String stringFromQuery(String query) {
        Node[] nodes = nodesFromQuery(query);
        return nodes == null ? null : nodes[0].getTextContent();
    }

    /** Each category element found, by its name attribute, with its text. */
    public Dictionary categoriesFromQuery(String query) {
        Dictionary categories = new Dictionary();
        Node[] nodes = nodesFromQuery(query);
        if (nodes != null) {
            for (Node node : nodes) {
                if (node instanceof Element) categories.map.put(((Element) node).getAttribute("name"), node.getTextContent().trim());
            }
        }
        return categories;
    }
}
