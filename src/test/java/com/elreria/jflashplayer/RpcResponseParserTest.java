/*
 * Feeds invoke XML straight to FlashPanel.parse and checks the values and text it produces.
 */
package com.elreria.jflashplayer;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;

public class RpcResponseParserTest {

  @Test
  public void readsValuesAsItsCommentsState() {
    RpcResponseParser parser = FlashPanel.parse("<invoke name=\"f\"><arguments>"
        + "<int>7</int><int>x</int><uint>4294967295</uint><number>2.5</number>"
        + "<bool>TRUE</bool><bool>yes</bool><true/><false/><null/>"
        + "<object><property id=\"k\"><string>v</string></property></object></arguments></invoke>");
    Hashtable object = new Hashtable();
    object.put("k", "v");
    // An unreadable int gives null, and 4294967295 exceeds int, so uint yields a Long. A bool of
    // TRUE gives true while yes gives false, and an object becomes a Hashtable keyed by property
    // id.
    assertEquals(Arrays.asList(7, null, 4294967295L, 2.5, true, false, true, false, null, object),
        parser.values);

    parser = FlashPanel.parse("<invoke name=\"f\"><arguments><string>a</string><array>"
        + "<property id=\"0\"><string>x</string></property>"
        + "<property id=\"1\"><string>y</string></property></array></arguments></invoke>");
    // The expected text is the name, the argument count, then each value followed by "; ".
    assertEquals("f(2) \"a\"; [x, y]; ", parser.toString());
  }
}
