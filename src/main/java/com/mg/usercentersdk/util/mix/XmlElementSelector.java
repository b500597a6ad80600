package com.mg.usercentersdk.util.mix;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.util.ArrayList;

/**
 * Selects elements by a dotted path of tag names, A.B.C, one child level a step. When includeSelf
 * is true, a first step that names the element itself matches it.
 */
public class XmlElementSelector {

    private final Element element;
    private final boolean includeSelf;

    public XmlElementSelector(Element element) {
        this(element, true);
    }

    public XmlElementSelector(Element element, boolean includeSelf) {
        this.element = element;
        this.includeSelf = includeSelf;
    }

    /**
     * The first match, or null.
     */
    public Element selectSingleElement(String path) {
        ArrayList<Element> elements = selectElements(path);
        return elements.isEmpty() ? null : elements.get(0);
    }

    public ArrayList<Element> selectElements(String path) {
        String[] steps = path.split("\\.");
        ArrayList<Element> current = new ArrayList<Element>();
        current.add(element);
        int first = 0;
        if (includeSelf && steps[0].equals(element.getTagName()))
            first = 1;
        for (int i = first; i < steps.length; i++) {
            ArrayList<Element> next = new ArrayList<Element>();
            for (Element parent : current) {
                for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
                    if (child instanceof Element && steps[i].equals(((Element) child).getTagName()))
                        next.add((Element) child);
                }
            }
            current = next;
        }
        return current;
    }
}
