/*
 * Loads key-value configuration from two remote XML files into a lazily created singleton map.
 * GetInstance builds the reader once. Init takes the domain name from DefaultConfig and then reads
 * GT_CONFIG_URL followed by GAME_CONFIG_URL. Inside each file, only the children of the first
 * element named after that domain are used, and later keys overwrite earlier ones.
 */
package com.fensaria.utility;

import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CDNReader {
    private static volatile CDNReader g_cdnReader = null;

    /* default domain until Init reads the configured one */
    private String m_cdnMode = "InternalTest";
    /**
     * This map is filled only during Init. A key present in both XML files keeps the value from
     * the game config file.
     */
    private Hashtable<String, String> cdnList = new Hashtable<>();

    private CDNReader() {
    }

    public static CDNReader GetInstance() {
        if (g_cdnReader == null) {
            synchronized (CDNReader.class) {
                if (g_cdnReader == null) {
                    CDNReader reader = new CDNReader();
                    reader.Init();
                    g_cdnReader = reader;
                }
            }
        }
        return g_cdnReader;
    }

    private void Init() {
        m_cdnMode = DefaultConfig.GetInstance().CDN_CONFIG_DOMAIN;
        ReadXml(DefaultConfig.GetInstance().GT_CONFIG_URL);
        ReadXml(DefaultConfig.GetInstance().GAME_CONFIG_URL);
    }

    /**
     * An unknown key returns "" rather than null, so callers cannot tell a missing key from an
     * empty value.
     */
    public String GetValueByKey(String key) {
        String value = "";
        if (cdnList.containsKey(key)) {
            value = cdnList.get(key);
            LogMgr.LogDebug(LogTag, "cdnList get: ( " + key + ", " + value + " )");
        }
        return value;
    }

    /**
     * This reads the XML synchronously over the network, so calling it on the UI thread can block
     * or fail there. Any error is caught and printed, and entries already added stay in place.
     */
    public void ReadXml(String strUrl) {

        try (InputStream inputStream = new URL(strUrl).openStream()) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // refuse DTDs so remote XML can't pull in external entities
            try {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                factory.setExpandEntityReferences(false);
            }
            Document document = factory.newDocumentBuilder().parse(inputStream);

            document.getDocumentElement().normalize();
            // With the default mode, <InternalTest><Host>h</Host></InternalTest> adds Host to h.
            // If no element matches, rootElement is null and the whole file is skipped through the
            // catch.
            Element rootElement = (Element) document.getElementsByTagName(m_cdnMode).item(0);

            NodeList nodeList = rootElement.getChildNodes();

            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);

                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    String tagName = node.getNodeName();
                    // Only the first child's text is stored; an empty element stores "".
                    String tagValue = node.getFirstChild() == null ? "" : node.getFirstChild().getNodeValue();
                    cdnList.put(tagName, tagValue);
                    LogMgr.LogDebug(LogTag, "cdnList add: ( " + tagName + ", " + tagValue + " )");
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private final static String LogTag = "CDNReader";
}
