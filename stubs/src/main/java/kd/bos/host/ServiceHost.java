// Stand-in for the platform's service host: loads the store from a JSON file, creates a service
// class by name, calls one of its methods with JSON arguments, prints the result as JSON and
// writes the store back.
// Usage: java -jar <jar> DATA.json CLASS METHOD [ARG ...]
package kd.bos.host;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.commons.lang3.tuple.Pair;

public class ServiceHost {
    @SuppressWarnings("unchecked")
    public static void main(String[] args) throws Exception {
        Path data = Paths.get(args[0]);
        Map<String, Object> store = JSON.parseObject(new String(Files.readAllBytes(data), StandardCharsets.UTF_8), Feature.OrderedField);
        store.forEach((entity, rows) -> BusinessDataServiceHelper.STORE.put(entity, ((List<Map<String, Object>>) rows).stream()
                .map(row -> BusinessDataServiceHelper.toDynamicObject(entity, row)).collect(Collectors.toList())));
        readAs(DynamicObject.class, json -> BusinessDataServiceHelper.toDynamicObject(null, (Map<String, Object>) json));
        readAs(Pair.class, json -> Pair.of(((List<?>) json).get(0), ((List<?>) json).get(1)));

        Class<?> type = Class.forName(args[1]);
        Method method = Stream.of(type.getMethods())
                .filter(m -> m.getName().equals(args[2]) && m.getParameterCount() == args.length - 3)
                .findFirst().orElseThrow(() -> new NoSuchMethodException(args[2]));
        Object[] params = new Object[args.length - 3];
        for (int i = 0; i < params.length; i++) {
            Type paramType = method.getGenericParameterTypes()[i];
            params[i] = paramType == String.class ? args[i + 3] : JSON.parseObject(args[i + 3], paramType, Feature.SupportNonPublicField);
        }
        Object result = method.invoke(Modifier.isStatic(method.getModifiers()) ? null : type.newInstance(), params);
        // A void method, or one that answers an empty text, shows its arguments as the call left them.
        Object shown = method.getReturnType() == void.class || "".equals(result) ? params : result;
        System.out.println(shown instanceof String ? shown : JSON.toJSONString(shown));
        Files.write(data, JSON.toJSONString(BusinessDataServiceHelper.STORE, SerializerFeature.PrettyFormat).getBytes(StandardCharsets.UTF_8));
    }

    private static void readAs(Class<?> type, Function<Object, Object> make) {
        ParserConfig.getGlobalInstance().putDeserializer(type, new ObjectDeserializer() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> T deserialze(DefaultJSONParser parser, Type t, Object fieldName) {
                return (T) make.apply(parser.parse());
            }

            @Override
            public int getFastMatchToken() {
                return 0;
            }
        });
    }
}
