/*
 * Empty class declaring no fields, constructors or methods of its own.
 */
package tr.com.torvato.vts.client;

public class VtsConnectionProvider {
}
