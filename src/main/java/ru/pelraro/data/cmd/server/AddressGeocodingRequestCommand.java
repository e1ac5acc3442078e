/*
 * Geocodes an address. Params derives login and folder state from a MailboxContext and adds the
 * address and city as GET fields. The request authorizes through TORNADO_MPOP, and
 * onPostExecuteRequest reads the two coordinates from the body into an Address.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.ServerCommandEmailParams;

/**
 * Finds the coordinates of an address in a city through api/v1/geocoding: "address" and "city"
 * sent, the answer {"status": 200, "body": {"latitude", "longitude"}} read as text (as the taxi plate
 * keeps them). An address the server cannot find is its 404 (not existing).
 */
@UrlPath(paths = {"api", "v1", "geocoding"})
public class AddressGeocodingRequestCommand extends GetServerRequest<AddressGeocodingRequestCommand.Params, AddressGeocodingRequestCommand.Address> {

    public AddressGeocodingRequestCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected Address onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        try {
            // A missing body, latitude or longitude throws JSONException, which is reported as a
            // PostExecuteException.
            JSONObject body = new JSONObject(response.getText()).getJSONObject("body");
            // On Android, org.json's getString turns a number into its text, so a latitude of
            // 55.75 comes back as "55.75".
            return new Address(body.getString("latitude"), body.getString("longitude"));
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    public static class Params extends ServerCommandEmailParams {

        /**
         * Both are GET parameters, and neither sets isRequired.
         */
        @Param(method = HttpMethod.GET, name = "address")
        private final String mAddress;
        @Param(method = HttpMethod.GET, name = "city")
        private final String mCity;

        /**
         * The caller passes a MailboxContext instead of a login and folder state;
         * MailboxContextUtil extracts both before the base params are built.
         */
        public Params(MailboxContext mailboxContext, String address, String city) {
            super(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
            mAddress = address;
            mCity = city;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            // The base params' equals runs first, then address and city; null equals only null, so
            // two lookups for the same place and mailbox match.
            if (!super.equals(o)) return false;
            Params params = (Params) o;
            if (mAddress != null ? !mAddress.equals(params.mAddress) : params.mAddress != null) return false;
            return mCity != null ? mCity.equals(params.mCity) : params.mCity == null;
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + (mAddress != null ? mAddress.hashCode() : 0);
            // Combines the base hash with both strings using the usual multiplier 31, with a null
            // counting as 0.
            result = 31 * result + (mCity != null ? mCity.hashCode() : 0);
            return result;
        }
    }

    // Immutable pair of coordinates, kept as the strings the server sent.
    public static class Address {

        private final String latitude;
        private final String longitude;

        public Address(String latitude, String longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }
    }
}
