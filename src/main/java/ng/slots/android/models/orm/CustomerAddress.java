/*
 * Sugar ORM record for one customer address. fromJson fills the fields from a JSON object and the
 * getters read them back. toMap flattens a subset of the fields into a parameter map keyed by the
 * same snake_case names that fromJson reads. Parsing errors are logged, not thrown, so an object
 * may end up only partly filled.
 */
package ng.slots.android.models.orm;

import com.google.gson.JsonObject;
import com.orm.SugarRecord;

import java.util.HashMap;

import ng.slots.android.interfaces.IJsonable;
import ng.slots.android.interfaces.IMappable;
import ng.slots.android.utils.AppLog;

public class CustomerAddress extends SugarRecord<CustomerAddress> implements IJsonable, IMappable {

    private String createdAt;
    private String updatedAt;
    private String city;
    private String countryId;
    private String firstname;
    private String lastname;
    /**
     * fromJson never reads company, so after parsing getCompany still returns whatever value it
     * held before, which is null for a new object.
     */
    private String company;
    /**
     * These defaults (0 and false) survive whenever fromJson stops before reaching region_id or
     * the two flags.
     */
    private int regionId = 0;
    private String region;
    private String street;
    private String telephone;
    private boolean isDefaultBilling = false;
    private boolean isDefaultShipping = false;

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getCity() {
        return city;
    }

    public String getCompany() {
        return company;
    }

    public String getCountryId() {
        return countryId;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public int getRegionId() {
        return regionId;
    }

    public String getRegion() {
        return region;
    }

    public String getStreet() {
        return street;
    }

    public String getTelephone() {
        return telephone;
    }

    public boolean isDefaultBilling() {
        return isDefaultBilling;
    }

    public String getName() {
        // String.format prints null fields literally, so a missing last name yields a result
        // ending in " null".
        return String.format("%s %s", firstname, lastname);
    }

    @Override
    public void fromJson(JsonObject jsonObject) {
        // One try covers all reads, so the first missing or mistyped key stops parsing: fields
        // read before it take new values and the rest keep old ones. For example, a missing
        // "region" leaves region, street, telephone and both flags unchanged.
        try {
            createdAt = jsonObject.get("created_at").getAsString();
            updatedAt = jsonObject.get("updated_at").getAsString();
            city = jsonObject.get("city").getAsString();
            countryId = jsonObject.get("country_id").getAsString();
            firstname = jsonObject.get("firstname").getAsString();
            lastname = jsonObject.get("lastname").getAsString();
            regionId = jsonObject.get("region_id").getAsInt();
            region = jsonObject.get("region").getAsString();
            street = jsonObject.get("street").getAsString();
            telephone = jsonObject.get("telephone").getAsString();
            isDefaultBilling = jsonObject.get("is_default_billing").getAsBoolean();
            isDefaultShipping = jsonObject.get("is_default_shipping").getAsBoolean();
        } catch (Exception ex) {
            ex.printStackTrace();
            AppLog.e(CustomerAddress.class.getSimpleName(), ex.getMessage());
        }
    }

    @Override
    public JsonObject toJson() {
        return null;
    }

    @Override
    public HashMap<String, Object> toMap() {
        // Only address parts go in: timestamps, company and both default flags are left out, and
        // null fields are stored as null values.
        HashMap<String, Object> params = new HashMap<>();
        params.put("city", city);
        params.put("country_id", countryId);
        params.put("firstname", firstname);
        params.put("lastname", lastname);
        // region_id is the one numeric field sent as text, e.g. 0 becomes "0".
        params.put("region_id", String.valueOf(regionId));
        params.put("region", region);
        params.put("street", street);
        params.put("telephone", telephone);
        return params;
    }
}
