/*
 * Shows the order confirmation screen. The order id from the arguments fills the message line, or
 * that line is hidden, and the continue button returns to the home screen through
 * NavigationActivity.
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

public class OrderSuccessFragment extends Fragment {

    /**
     * Its text "order_message" is the same as the ORDER_ID key of the three payment fragments, so
     * one argument Bundle can be given to any of these screens.
     */
    public static final String ORDER_ID = "order_message";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_success, container, false);

        Bundle bundle = getArguments();
        String orderId = "";

        if (bundle != null) {
            orderId = bundle.getString(ORDER_ID);
        }

        TextView orderMessageTv = (TextView) view.findViewById(R.id.order_message);
        // With no arguments, orderId stays "", so the message line is hidden and no blank
        // number is shown.
        if (orderId.equals("")) {
            orderMessageTv.setVisibility(View.GONE);
        } else {
            // For example, an id of "1042" reads "Your order number is: 1042.".
            orderMessageTv.setText(String.format("Your order number is: %s.", orderId));
        }

        Button continueShoppingBtn = (Button) view.findViewById(R.id.continue_shopping);

        continueShoppingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation is left to the activity's goHome; this fragment keeps no fields to
                // clear.
                NavigationActivity.getInstance().goHome();
            }
        });

        return view;
    }
}
