/*
 * Loads the contact list with a GET using the base email params, authorized through TORNADO_MPOP.
 * parseContact turns each JSON entry into a Contact, and the contacts are collected in a Result.
 * One unreadable contact fails the whole fetch.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.contact.Contact;
import ru.pelraro.data.contact.Phone;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.utils.JsonUtils;

/**
 * The address book of the account from api/v1/ab: {"body": {"contacts": [{"email", "name",
 * "last_name", "nick", "avatar", "phones": [..]}, ..]}}. Every contact is tagged with the account.
 */
@UrlPath(paths = {"api", "v1", "ab"})
public class AddressBookFetchV2 extends GetServerRequest<ServerCommandEmailParams, AddressBookFetchV2.Result> {

    public AddressBookFetchV2(Context context, ServerCommandEmailParams params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected Result onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        try {
            // A missing body or contacts key throws JSONException, reported as a
            // PostExecuteException; an empty array gives an empty list.
            JSONArray array = new JSONObject(response.getText()).getJSONObject("body").getJSONArray("contacts");
            List<Contact> contacts = new ArrayList<>(array.length());
            // Contacts keep the server's order.
            for (int i = 0; i < array.length(); i++) {
                contacts.add(parseContact(array.getJSONObject(i)));
            }
            return new Result(contacts);
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    private Contact parseContact(JSONObject json) throws JSONException {
        Contact contact = new Contact();
        // The account comes from the params login, not from the JSON.
        contact.setAccount(getParams().getLogin());
        // Email is the only required field, since getString throws when it is missing. Name, last
        // name and nick fall back to "" and the avatar falls back to null.
        contact.setEmail(json.getString("email"));
        contact.setName(JsonUtils.getStringOrDefault(json, "name", ""));
        contact.setLastName(JsonUtils.getStringOrDefault(json, "last_name", ""));
        contact.setNick(JsonUtils.getStringOrDefault(json, "nick", ""));
        contact.setAvatarUri(JsonUtils.getStringOrDefault(json, "avatar", null));
        // Without a phones array, setPhones is not called, so the contact keeps whatever phones a
        // new Contact starts with.
        JSONArray phones = JsonUtils.getJSONArrayOrNull(json, "phones");
        if (phones != null) {
            List<Phone> list = new ArrayList<>(phones.length());
            for (int i = 0; i < phones.length(); i++) {
                // Each phone string becomes a Phone tied back to its contact, with 0 as the second
                // argument.
                list.add(new Phone(contact, 0, phones.getString(i)));
            }
            contact.setPhones(list);
        }
        return contact;
    }

    public static class Result {
        private final List<Contact> contacts;

        public Result(List<Contact> contacts) {
            this.contacts = contacts;
        }

        public List<Contact> getContacts() {
            return contacts;
        }
    }
}
