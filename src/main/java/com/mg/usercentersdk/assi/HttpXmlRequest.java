package com.mg.usercentersdk.assi;

import com.mg.usercentersdk.assi.http.AsyncError;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Reads a server reply. A document whose root is Error is a failure: its text is the message and
 * its Code attribute the code.
 */
public class HttpXmlRequest {

    private static final HttpXmlRequest instance = new HttpXmlRequest();

    public Element root;
    public AsyncError asyncError;

    public static HttpXmlRequest getInstance() {
        return instance;
    }

    public boolean OnHttpResponseHandler(String response) throws Exception {
        root = null;
        asyncError = null;
        Element element = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(response.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        if ("Error".equals(element.getTagName())) {
            String code = element.getAttribute("Code");
            asyncError = new AsyncError(element.getTextContent(), code.isEmpty() ? 0 : Integer.parseInt(code));
            return false;
        }
        root = element;
        return true;
    }
}
