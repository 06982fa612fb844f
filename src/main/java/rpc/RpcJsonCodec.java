/*
 * Converts RPC service components to and from Gson objects with packageName, name and handleName,
 * and supplies a Gson that encodes Date as epoch milliseconds. For callback services, an @ suffix
 * on the handle name is carried into the component. fromJsonElement splits the suffix off, and
 * appendHandleSuffix puts it back on the declared component before the comparison.
 */
package rpc;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.xiaomi.json.rpc.RpcCore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.Date;

public final class RpcJsonCodec
{
    /**
     * Only CALLBACK services with a non-empty suffix get a new component: handle "h" with suffix
     * "2" gives "h@2". Every other case returns the argument unchanged.
     */
    @NonNull
    public static <T> RpcCore.ServiceComponent<T> appendHandleSuffix(
        @NonNull RpcCore.ServiceComponent<T> serviceComponent,
        @Nullable RpcCore.ServiceType.Type serviceType,
        @Nullable String handleNameSuffix)
    {
        if(serviceType == RpcCore.ServiceType.Type.CALLBACK &&
            handleNameSuffix != null && !handleNameSuffix.isEmpty())
        {
            return new RpcCore.ServiceComponent<>(
                serviceComponent.getServiceName(),
                serviceComponent.getHandleName() + "@" + handleNameSuffix,
                serviceComponent.getServiceInterfaces());
        }

        return serviceComponent;
    }

    @NonNull
    public static Gson createDateGson()
    {
        // Dates round-trip as milliseconds since the epoch, and JSON null maps to a null Date in
        // both directions.
        return new GsonBuilder()
            .registerTypeAdapter(Date.class,
                new TypeAdapter<Date>()
                {
                    @Override
                    public Date read(JsonReader in) throws IOException
                    {
                        if(in.peek() == JsonToken.NULL)
                        {
                            in.nextNull();
                            return null;
                        }
                        return new Date(in.nextLong());
                    }

                    @Override
                    public void write(JsonWriter out, Date value) throws IOException
                    {
                        if(value == null)
                        {
                            out.nullValue();
                        }
                        else
                        {
                            out.value(value.getTime());
                        }
                    }
                }).create();
    }

    /**
     * Returns null when the data is not a JSON object or the class has no service type; a missing
     * handleName, name or packageName property makes get return null, and the call then throws.
     */
    @Nullable
    public static <T> RpcCore.ServiceComponent<T> fromJsonElement(
        @NonNull Class<?> serviceClass,
        @NonNull JsonElement serviceData)
    {
        if(!serviceData.isJsonObject() || serviceData.isJsonNull())
            return null;

        RpcCore.ServiceType.Type serviceType = RpcCore.getServiceType(serviceClass);
        if(serviceType == null)
            return null;

        JsonObject serviceInfo = serviceData.getAsJsonObject();
        String handleName = serviceInfo
                .get("handleName")
                .getAsString();
        // Only a handle name with exactly one @ yields a suffix: "h@2" gives "2", while "h" or
        // "a@b@c" gives none.
        String[] parts = handleName.split("@");

        String handleNameSuffix = null;
        if(parts.length == 2) {
            try
            {
                handleNameSuffix = parts[1];
            }
            catch (final NumberFormatException e)
            {
                JsonRpcErrors.throwInvalidParams();
            }
        }

        RpcCore.ServiceComponent serviceComponent = appendHandleSuffix(
            RpcCore.getServiceComponent(serviceClass),
            serviceType,
            handleNameSuffix);

        RpcCore.ServiceName serviceName = serviceComponent.getServiceName();

        // Validate the incoming data with declared service component,
        // and abort if they are not partially or fully matched.
        if(!serviceInfo.get("packageName").getAsString().equals(serviceName.getPackageName()) &&
            !serviceInfo.get("name").getAsString().equals(serviceName.getName()) &&
            !handleName.equals(serviceComponent.getHandleName()))
        {
            JsonRpcErrors.throwInvalidParams();
        }

        return serviceComponent;
    }

    @NonNull
    public static <T> JsonObject toJsonObject(@NonNull RpcCore.ServiceComponent<T> serviceComponent)
    {
        // Writes the three properties that fromJsonElement reads back, with the handle name
        // including any @ suffix.
        JsonObject object = new JsonObject();
        RpcCore.ServiceName serviceName = serviceComponent.getServiceName();

        object.addProperty("packageName", serviceName.getPackageName());
        object.addProperty("name", serviceName.getName());
        object.addProperty("handleName", serviceComponent.getHandleName());

        return object;
    }
}
