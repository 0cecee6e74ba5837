/*
 * Exposes one public, reassignable static Date, built once from GregorianCalendar fields.
 */
package jaltara.tools;

import java.util.Date;
import java.util.GregorianCalendar;

public class TD {
	public static Date expDate = new GregorianCalendar(2008, 8, 30).getTime();
}
