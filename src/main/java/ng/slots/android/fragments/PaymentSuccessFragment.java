/*
 * Shows the payment success screen with the order number from the arguments, hiding the message
 * line when the id is empty. A continue button returns home through NavigationActivity.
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

public class PaymentSuccessFragment extends Fragment {

    /**
     * Key text "order_message", shared with the other result fragments' ORDER_ID.
     */
    public static final String ORDER_ID = "order_message";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_success, container, false);

        Bundle bundle = getArguments();
        String orderId = "";

        if(bundle != null){
            orderId = bundle.getString(ORDER_ID);
        }

        TextView orderMessageTv = (TextView) view.findViewById(R.id.order_message);
        // No arguments leave orderId as "", which hides the message line rather than showing an
        // empty number.
        if(orderId.equals("")) {
            orderMessageTv.setVisibility(View.GONE);
        }else{
            // With an id of "2001" the line reads "Your order number is: 2001.".
            orderMessageTv.setText(String.format("Your order number is: %s.", orderId));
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
