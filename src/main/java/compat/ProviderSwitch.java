package compat;

import app.pages.NamedSerializer;
import app.pages.TaskDetails;
import app.pages.TaskInfo;

import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

import l5.N;

import app.pages.TaskState;

import x4.t_2;

// Each selector value produces a different lazily created value.
public final class ProviderSwitch implements Function0 {
    public final int selector;

    public ProviderSwitch(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object invoke() {
        java.lang.reflect.Method reflectedMethod;
        switch (selector) {
            case 0:
                return new IndexedProvider(0);
            case 1:
                try {
                    // Looks up the hidden per-thread session accessor by reflection; any failure,
                    // including a missing method on this platform version, yields null instead of
                    // throwing.
                    java.lang.reflect.Method method = android.database.sqlite.SQLiteDatabase.class.getDeclaredMethod("getThreadSession", new Class[0]);
                    method.setAccessible(true);
                    reflectedMethod = method;
                } catch (Throwable ignored) {
                    reflectedMethod = null;
                }
                return reflectedMethod;
            case 2:
                Object result;
                try {
                    // Reuses the lazily resolved session accessor; its return type is the session
                    // class searched for the four-argument beginTransaction overload.
                    java.lang.reflect.Method method2 = (java.lang.reflect.Method) ((x4.b_2) J0.c_2.o).getValue();
                    // A null accessor or return type leaves the result null, so the lookup below
                    // is skipped.
                    if (method2 == null || (result = method2.getReturnType()) == null) {
                        result = null;
                    }
                    if (result != null) {
                        result = ((Class) result).getDeclaredMethod("beginTransaction", new Class[]{Integer.TYPE, android.database.sqlite.SQLiteTransactionListener.class, Integer.TYPE, android.os.CancellationSignal.class});
                    }
                } catch (Throwable ignored) {
                    result = null;
                }
                return result;
            case 3:
                return 33554432;
            case 4:
                return new IndexedProvider(1);
            case 5:
                return new k1.g_2();
            case 6:
                Q4.d_2 defaultRandom = Q4.e_2.l;
                // The bound 2147418112 plus 65536 keeps the value in 65536..2147483647, never
                // below 65536 and never past Integer.MAX_VALUE.
                return Q4.e_2.m.a().nextInt(2147418112) + 65536;
            case 7:
                j5.g_2 kind = j5.g_2.f;
                j5.d_2[] typeParams = new j5.d_2[0];
                // Mirrors the descriptor builder's own checks: a blank serial name or a class kind
                // is rejected before building.
                if (StringsKt.isBlank("kotlin.Unit")) {
                    throw new IllegalArgumentException("Blank serial names are prohibited");
                }
                if (kind.equals(j5.g_2.c)) {
                    throw new IllegalArgumentException(
                        "For StructureKind.CLASS please use 'buildClassSerialDescriptor' instead");
                }
                // No elements are added, so the element count passed below is zero.
                DescriptorBuilder builder = new DescriptorBuilder("kotlin.Unit");
                return new j5.e_2(
                    "kotlin.Unit",
                    kind,
                    ((java.util.ArrayList) builder.elements).size(),
                    y4.i_2.r(typeParams),
                    builder);
            case 8:
                return N.b(new java.util.ArrayList(0));
            case 9:
                return new r4.b_2(1);
            case 10:
                return new l5.E_2(l5.b0.a);
            case 11:
                return new l5.E_2(l5.b0.a);
            case 12:
                return new l5.E_2(l5.b0.a);
            case 13:
                return new l5.E_2(l5.b0.a);
            case 14:
                return new NamedSerializer(
                    "BaseDirectory",
                    new W4.f_2(20),
                    new W4.f_2(21));
            case 15:
                return TaskState.Companion.serializer();
            case 16:
                return new l5.c_2(l5.b0.a);
            case 17:
                return new l5.E_2(l5.b0.a);
            case 18:
                return new l5.E_2(l5.b0.a);
            case 19:
                return TaskInfo.Companion.serializer();
            case 20:
                return TaskDetails.Companion.serializer();
            case 21:
                return new NamedSerializer(
                    "TaskStatus",
                    new W4.f_2(24),
                    new W4.f_2(25));
            case 22:
                return TaskState.Companion.serializer();
            case 23:
                return new l5.E_2(l5.b0.a);
            case 24:
                return new NamedSerializer(
                    "Updates",
                    new W4.f_2(26),
                    new W4.f_2(27));
            case 25:
                return new IndexedProvider(2);
            case 26:
                return t_2.a;
            // Any selector outside 0..26 yields Boolean.TRUE rather than failing.
            default:
                return Boolean.TRUE;
        }
    }

    /**
     * The owner argument is ignored; only the selector is stored.
     */
    public ProviderSwitch(Object owner, int selector) {
        this.selector = selector;
    }
}
