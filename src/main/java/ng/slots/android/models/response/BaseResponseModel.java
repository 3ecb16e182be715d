/*
 * Empty class with no fields or behavior.
 */
package ng.slots.android.models.response;

public class BaseResponseModel {
}
