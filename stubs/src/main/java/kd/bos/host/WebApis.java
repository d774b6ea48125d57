// Part of the host runner: the platform's web API layers. OpenAPI: binds the JSON body to the
// @ApiRequestBody parameter and each other parameter to the request parameter of its name (dates
// as yyyy-MM-dd), runs Bean Validation on the method's constraints (a failed constraint answers a
// failed CustomApiResult), then calls the method. Web API: doCustomService. AI command: doAICommand,
// answering the event's ApiResult.
package kd.bos.host;

import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;

import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.AbstractBillWebApiPlugin;
import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.bill.events.AICommandEvent;
import kd.bos.entity.api.AICommand;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.result.CustomApiResult;

final class WebApis {

    /** The answer's error code when a request breaks a constraint. */
    static final String INVALID_PARAMETER = "400";

    private static Validator validator;

    private WebApis() {
    }

    static Object openApi(Class<?> type, String name, JSONObject body, JSONObject params) throws Exception {
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(name)) {
                continue;
            }
            Parameter[] parameters = method.getParameters();
            Object[] values = new Object[parameters.length];
            for (int i = 0; i < parameters.length; i++) {
                Object value = parameters[i].isAnnotationPresent(ApiRequestBody.class) ? body
                        : params == null ? null : params.get(parameters[i].getName());
                values[i] = parameters[i].getType() == Date.class && value != null ? date(value.toString())
                        : HostRunner.bind(value, parameters[i].getParameterizedType());
            }
            Object target = type.getDeclaredConstructor().newInstance();
            Set<String> broken = new TreeSet<>();
            for (ConstraintViolation<Object> violation : validator().forExecutables().validateParameters(target, method, values)) {
                broken.add(violation.getPropertyPath() + " " + violation.getMessage());
            }
            if (!broken.isEmpty()) {
                return CustomApiResult.fail(INVALID_PARAMETER, String.join("; ", broken));
            }
            return method.invoke(target, values);
        }
        throw new NoSuchMethodException(type.getName() + "." + name);
    }

    private static synchronized Validator validator() {
        if (validator == null) {
            validator = Validation.buildDefaultValidatorFactory().getValidator();
        }
        return validator;
    }

    private static Date date(String text) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setLenient(false);
        try {
            return format.parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date of the form yyyy-MM-dd: " + text);
        }
    }

    static Object webApi(Class<?> type, Map<String, Object> params) throws Exception {
        return ((IBillWebApiPlugin) type.getDeclaredConstructor().newInstance()).doCustomService(params);
    }

    static Object aiCommand(Class<?> type, String command, Map<String, Object> parameter) throws Exception {
        AICommandEvent event = new AICommandEvent(new AICommand(command, parameter));
        ((AbstractBillWebApiPlugin) type.getDeclaredConstructor().newInstance()).doAICommand(event);
        return event.getResult();
    }
}
