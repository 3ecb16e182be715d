/*
 * Shows the payment failure screen with an optional order number. The header reads "Payment
 * Cancelled" when the arguments mark the payment as cancelled, and the continue button returns
 * home through NavigationActivity.
 */
package ng.slots.android.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ng.slots.android.R;
import ng.slots.android.activities.NavigationActivity;

public class PaymentFailureFragment extends Fragment {

    /**
     * Same "order_message" key text as the other result fragments.
     */
    public static final String ORDER_ID = "order_message";
    /**
     * Argument key for the status; only STATUS_CANCELLED changes the header, while STATUS_FAILED
     * or any other value keeps the header from the layout.
     */
    public static final String STATUS_TYPE = "type";
    public static final String STATUS_CANCELLED = "CANCELLED";
    public static final String STATUS_FAILED = "FAILED";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_failure, container, false);

        Bundle bundle = getArguments();
        String orderId = "", statusType = "";

        if (bundle != null) {
            // The "" defaults mean a Bundle missing either key behaves like no arguments: the
            // message line is hidden and the header is left as it is.
            orderId = bundle.getString(ORDER_ID, "");
            statusType = bundle.getString(STATUS_TYPE, "");
        }

        TextView orderMessageTv = (TextView) view.findViewById(R.id.order_message);
        TextView headerTv = (TextView) view.findViewById(R.id.payment_header);

        if (orderId.equals("")) {
            orderMessageTv.setVisibility(View.GONE);
        } else {
            orderMessageTv.setText(String.format("Your order number is: %s.", orderId));
        }

        // Exact, case-sensitive match, so "cancelled" in lower case keeps the layout's header.
        if (statusType.equals(STATUS_CANCELLED)) {
            headerTv.setText("Payment Cancelled");
        }

        Button continueShoppingBtn = (Button) view.findViewById(R.id.continue_shopping);

        continueShoppingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationActivity.getInstance().goHome();
            }
        });

        return view;
    }
}
