/*
 * Empty class with no fields or behavior of its own.
 */
package ng.slots.android.models.orm;

public class BaseORMModel {

}
