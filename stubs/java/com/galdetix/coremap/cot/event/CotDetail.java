/*
 * Stand-in for the map host application's CoT detail element: a named XML element with
 * attributes, children and inner text.
 */
package com.galdetix.coremap.cot.event;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CotDetail {
    private final String name;
    private final Map<String, String> attributes = new LinkedHashMap<>();
    private final List<CotDetail> children = new ArrayList<>();
    private String innerText;

    public CotDetail() {
        this("detail");
    }

    public CotDetail(String name) {
        this.name = name;
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public String getAttribute(String key) {
        return attributes.get(key);
    }

    public void addChild(CotDetail child) {
        children.add(child);
    }

    /** The first child element with this name, or null. */
    public CotDetail getChild(String childName) {
        for (CotDetail child : children) {
            if (child.name.equals(childName)) {
                return child;
            }
        }
        return null;
    }

    public void setInnerText(String text) {
        innerText = text;
    }

    public String getInnerText() {
        return innerText;
    }

    static String escape(String s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("<").append(name);
        for (Map.Entry<String, String> a : attributes.entrySet()) {
            sb.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue())).append('"');
        }
        if (children.isEmpty() && innerText == null) {
            return sb.append("/>").toString();
        }
        sb.append('>');
        for (CotDetail child : children) {
            sb.append(child);
        }
        if (innerText != null) {
            sb.append(escape(innerText));
        }
        return sb.append("</").append(name).append('>').toString();
    }
}
