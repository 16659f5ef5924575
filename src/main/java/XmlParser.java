import org.kxml2.io.KXmlParser;

/**
 * The XML pull parser (kxml2) that reads the lyric search answer.
 */
public final class XmlParser extends KXmlParser {
}
