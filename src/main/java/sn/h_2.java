package sn;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import io.reactivex.Observable;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import pk.g_2;

/** Lets services return pk.g_2: RxJava2's call adapter, with its Observable wrapped. */
public final class h_2 extends CallAdapter.Factory {
    private final RxJava2CallAdapterFactory rx = RxJava2CallAdapterFactory.create();

    /** create */
    public static h_2 d() {
        return new h_2();
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        if (getRawType(returnType) != g_2.class || !(returnType instanceof ParameterizedType)) {
            return null;
        }
        Type item = getParameterUpperBound(0, (ParameterizedType) returnType);
        @SuppressWarnings("unchecked")
        CallAdapter<Object, Observable<?>> observable = (CallAdapter<Object, Observable<?>>)
                rx.get(new ObservableOf(item), annotations, retrofit);
        if (observable == null) {
            return null;
        }
        return new CallAdapter<Object, g_2<?>>() {
            @Override
            public Type responseType() {
                return observable.responseType();
            }

            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public g_2<?> adapt(Call<Object> call) {
                return new g_2(observable.adapt(call));
            }
        };
    }

    /** Observable<item>, as RxJava2's factory expects the return type. */
    private static final class ObservableOf implements ParameterizedType {
        private final Type item;

        ObservableOf(Type item) {
            this.item = item;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{item};
        }

        @Override
        public Type getRawType() {
            return Observable.class;
        }

        @Override
        public Type getOwnerType() {
            return null;
        }
    }
}
