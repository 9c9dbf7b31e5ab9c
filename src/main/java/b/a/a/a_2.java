package b.a.a;

import b.e;
import b.m;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public final class a_2 extends e.a_2 {
  public static a_2 a(Gson gson) {
    return new a_2(gson);
  }

  private final Gson a;

  private a_2(Gson gson) {
    if (gson == null) throw new NullPointerException("gson == null");
    this.a = gson;
  }

  @Override
  public e<ResponseBody, ?> a(Type type, Annotation[] annotations, m retrofit) {
    TypeAdapter<?> adapter = a.getAdapter(TypeToken.get(type));
    return new c<>(a, adapter);
  }

  @Override
  public e<?, RequestBody> a(Type type, Annotation[] parameterAnnotations,
      Annotation[] methodAnnotations, m retrofit) {
    TypeAdapter<?> adapter = a.getAdapter(TypeToken.get(type));
    return new b_2<>(a, adapter);
  }
}
