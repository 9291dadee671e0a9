/*
 * Turns a JSON string into a Retrofit Call without contacting a server. The constructor builds a
 * Retrofit instance against the stored server URL, wraps it in MockRetrofit with a default
 * NetworkBehavior, so returned calls keep its default simulated delay and failure rate, and
 * creates a BehaviorDelegate for the request interface. getResponse then parses the string with
 * Gson into the response class and has the delegate return that object from BaseCall.getResult.
 * Subclasses fix the two types and expose getResponse through getFromLocalJson.
 */
package com.syrimex.flow.rest.local;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.syrimex.flow.instrumentation.PreferencesHelper;

import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.mock.BehaviorDelegate;
import retrofit2.mock.MockRetrofit;
import retrofit2.mock.NetworkBehavior;

public abstract class BaseMockRequest<T, Y extends BaseCall> {

    protected Context context;
    protected MockRetrofit mockRetrofit;
    protected BehaviorDelegate<Y> delegate;
    protected Class<T> classResponseType;
    protected Class<Y> classRequestType;
    /**
     * Raw JSON text, parsed again on every getResponse call rather than at construction.
     */
    private String stringJson;

    public BaseMockRequest(Context context, String stringJson, Class<T> classResponseType, Class<Y> classRequestType) {
        this.context = context;
        this.stringJson = stringJson;
        this.classRequestType = classRequestType;
        this.classResponseType = classResponseType;

        // Retrofit.Builder needs a valid base URL even though the mock delegate never sends a
        // request, so an invalid stored server URL makes this constructor throw.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(PreferencesHelper.getServerUrl(context))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        NetworkBehavior behavior = NetworkBehavior.create();

        mockRetrofit = new MockRetrofit.Builder(retrofit)
                .networkBehavior(behavior)
                .build();

        delegate = mockRetrofit.create(classRequestType);
    }

    protected Call<T> getResponse() {
        // The registered adapter parses with its own plain Gson, so it never calls back into this
        // registered adapter.
        Gson gson = new GsonBuilder().registerTypeAdapter(classResponseType, new BaseMockDeserializer<T>(classResponseType))
                .create();
        T result = gson.fromJson(stringJson, classResponseType);
        // The delegate wraps result as a successful response of the Call returned by getResult;
        // malformed JSON throws from fromJson before any Call is built.
        return delegate.returningResponse(result).getResult();
    }

    public abstract Call<T> getFromLocalJson();

    /**
     * Deserializer that ignores typeOfT and the context and parses the element straight into
     * classType with a fresh Gson.
     */
    public class BaseMockDeserializer<T> implements JsonDeserializer<T> {
        protected Class<T> classType;

        public BaseMockDeserializer(Class<T> classType) {
            this.classType = classType;
        }

        @Override
        public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            Gson gson = new Gson();
            return gson.fromJson(json, classType);
        }
    }

}
