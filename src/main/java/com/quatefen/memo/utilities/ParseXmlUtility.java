/*
 * Parses an XML stream and returns a map from each direct child element of the root to its trimmed
 * text content.
 */
package com.quatefen.memo.utilities;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

public class ParseXmlUtility {

    /**
     * 解析更新文件，根元素下每个元素的名字和内容（versionCode等）
     */
    public HashMap<String, String> parseXml(InputStream inputStream) throws Exception {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream)
                .getDocumentElement().getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            // Only element children count, so whitespace text and comments between them are
            // skipped. A nested element's text is folded into its parent's value, and a repeated
            // name keeps its last value.
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                hashMap.put(node.getNodeName(), node.getTextContent().trim());
            }
        }
        return hashMap;
    }
}
