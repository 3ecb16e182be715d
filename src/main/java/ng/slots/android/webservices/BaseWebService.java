/*
 * Declares an empty interface with no methods or constants.
 */
package ng.slots.android.webservices;

public interface BaseWebService {
}
