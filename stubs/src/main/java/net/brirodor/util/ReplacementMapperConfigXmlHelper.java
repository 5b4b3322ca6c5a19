// Stand-in for the host framework: only what the plug-in calls, on the JDK's XML parser.
package net.brirodor.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads variables from XML of the form
 * {@code <variables><variable name="...">value</variable></variables>}; a value may span lines.
 */
public final class ReplacementMapperConfigXmlHelper {

    private ReplacementMapperConfigXmlHelper() {
    }

    /** The locator is there for references to other resources, which this plain form has none of. */
    public static void parse(InputStream in_Stream, ResourceLocator in_Locator, ReplacementMapper inout_Mapper) throws Exception {
        try {
            NodeList zVariables = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in_Stream).getElementsByTagName("variable");
            for ( int i = 0; i < zVariables.getLength(); i++ ) {
                Element zVariable = (Element) zVariables.item(i);
                inout_Mapper.setVariable(zVariable.getAttribute("name"), zVariable.getTextContent());
            }
        } finally {
            in_Stream.close();
        }
    }

    public static void loadFrom(File in_File, ReplacementMapper inout_Mapper) throws Exception {
        parse(new FileInputStream(in_File), null, inout_Mapper);
    }

    /** This plain form derives no variables from others, so there is nothing to refresh. */
    public static void updateMapper(ReplacementMapper inout_Mapper) {
    }
}
