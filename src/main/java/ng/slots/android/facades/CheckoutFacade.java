/*
 * Holds the checkout choices: the cart, the shipping and payment methods, and the shipping and
 * billing addresses. Each is a plain field read and written through its own getter and setter, and
 * getParams turns the chosen methods plus the current user's email into a request parameter map.
 */
package ng.slots.android.facades;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import ng.slots.android.SlotsApplication;
import ng.slots.android.models.orm.Cart;
import ng.slots.android.models.orm.CustomerAddress;
import ng.slots.android.models.orm.PaymentMethod;
import ng.slots.android.models.orm.ShippingMethod;

public class CheckoutFacade {
    private Context context;
    private Cart cart;

    private ArrayList<ShippingMethod> shippingMethods;
    private ShippingMethod shippingMethod;
    private CustomerAddress shippingAddress;

    private ArrayList<PaymentMethod> paymentMethods;
    private PaymentMethod paymentMethod;
    private CustomerAddress billingAddress;

    /**
     * Only the context is stored here, so every other field stays null until its setter runs.
     */
    public CheckoutFacade(Context context) {
        this.context = context;
    }

    public void checkout() {
    }

    public CustomerAddress getShippingAddress() {
        return shippingAddress;
    }

    public void setShippingAddress(CustomerAddress shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    public ShippingMethod getShippingMethod() {
        return shippingMethod;
    }

    public void setShippingMethod(ShippingMethod shippingMethod) {
        this.shippingMethod = shippingMethod;
    }

    public Cart getCart() {
        return cart;
    }

    public void setCart(Cart cart) {
        this.cart = cart;
    }

    public CustomerAddress getBillingAddress() {
        return billingAddress;
    }

    public void setBillingAddress(CustomerAddress billingAddress) {
        this.billingAddress = billingAddress;
    }

    public PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(PaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    /**
     * Both shippingMethod and paymentMethod must be set before this call, or getCode throws a
     * NullPointerException, and a current user must exist for the email. The result is a raw map
     * with three keys: shipping_method, payment_method and email.
     */
    public HashMap getParams() {
        HashMap params = new HashMap();
        params.put("shipping_method", shippingMethod.getCode());
        params.put("payment_method", paymentMethod.getCode());
        params.put("email", SlotsApplication.getCurrentUser().getEmail());

        return params;
    }
}
