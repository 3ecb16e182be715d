/*
 * Adds api_key and api_user query parameters, taken from SlotsApplication's production constants,
 * to every request sent through an adapter that uses this interceptor.
 */
package ng.slots.android.webservices;

import ng.slots.android.SlotsApplication;

import retrofit.RequestInterceptor;

public class AuthRequestInterceptor implements RequestInterceptor {
    @Override
    public void intercept(RequestFacade request) {
        request.addQueryParam("api_key", SlotsApplication.PRODUCTION_API_KEY);
        request.addQueryParam("api_user", SlotsApplication.PRODUCTION_API_USER);
    }
}
