/*
 * Implements a Kotlin no-argument function whose result depends on an integer selector fixed at
 * construction, so one class serves as many small factories. Selectors 1 and 2 use reflection on
 * SQLiteDatabase to find a thread session accessor and then its four-argument beginTransaction.
 * The accessor is cached in a shared lazy that case 2 reads. Other selectors return coroutine
 * locks, a random int, a kotlin.Unit descriptor, string and task serializers, or new
 * ProviderSwitch instances that are handed to NamedSerializer to form a nested chain.
 */
package compat;

import app.pages.NamedSerializer;
import app.pages.TaskDetails;
import app.pages.TaskInfo;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function0;
import kotlin.random.Random;
import kotlin.text.StringsKt;

import kotlinx.coroutines.sync.MutexKt;
import kotlinx.coroutines.sync.SemaphoreKt;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.descriptors.SerialKind;
import kotlinx.serialization.descriptors.StructureKind;
import kotlinx.serialization.internal.ArrayListSerializer;
import kotlinx.serialization.internal.NullableSerializer;
import kotlinx.serialization.internal.Platform_commonKt;
import kotlinx.serialization.internal.StringSerializer;

import app.pages.TaskState;

// Each selector value produces a different lazily created value.
public final class ProviderSwitch implements Function0 {
    /**
     * The lazy runs selector 1 on its first getValue, so the reflective lookup happens once and
     * case 2 reuses the result, including a cached null.
     */
    private static final Lazy threadSessionMethod = LazyKt.lazy(new ProviderSwitch(1));

    /**
     * Chooses the branch of invoke; any value not matched by a case, negatives included, falls to
     * the default branch.
     */
    public final int selector;

    public ProviderSwitch(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object invoke() {
        java.lang.reflect.Method reflectedMethod;
        switch (selector) {
            case 0:
                return new ProviderSwitch(0);
            case 1:
                try {
                    // Looks up a non-public method, so setAccessible is needed before it can be
                    // invoked. Any failure, such as the method being absent on the running
                    // platform, yields null, so callers must check for null.
                    java.lang.reflect.Method method = android.database.sqlite.SQLiteDatabase.class.getDeclaredMethod("getThreadSession");
                    method.setAccessible(true);
                    reflectedMethod = method;
                } catch (Throwable ignored) {
                    reflectedMethod = null;
                }
                return reflectedMethod;
            case 2:
                Object result;
                try {
                    java.lang.reflect.Method sessionAccessor = (java.lang.reflect.Method) threadSessionMethod.getValue();
                    // Uses the accessor's return type as the session class; if the accessor is
                    // null, result becomes null and the lookup below is skipped.
                    if (sessionAccessor == null || (result = sessionAccessor.getReturnType()) == null) {
                        result = null;
                    }
                    if (result != null) {
                        // Looks for beginTransaction taking an int, a transaction listener, an int
                        // and a cancellation signal; if it is absent, the exception is caught and
                        // null is returned.
                        result = ((Class) result).getDeclaredMethod("beginTransaction", int.class, android.database.sqlite.SQLiteTransactionListener.class, int.class, android.os.CancellationSignal.class);
                    }
                } catch (Throwable ignored) {
                    result = null;
                }
                return result;
            case 3:
                return 33554432;
            case 4:
                // Returns a fresh provider for the thread session lookup; unlike
                // threadSessionMethod it is not cached, so each invoke of it repeats the
                // reflection.
                return new ProviderSwitch(1);
            case 5:
                // The mutex starts unlocked.
                return MutexKt.Mutex(false);
            case 6:
                // nextInt(2147418112) yields 0 to 2147418111, so adding 65536 gives 65536 to
                // 2147483647 and the sum stays within int range.
                return Random.Default.nextInt(2147418112) + 65536;
            case 7:
                SerialKind kind = StructureKind.OBJECT.INSTANCE;
                SerialDescriptor[] typeParams = new SerialDescriptor[0];
                // Both checks test fixed values: the name is not blank and OBJECT is not CLASS, so
                // neither exception is thrown here.
                if (StringsKt.isBlank("kotlin.Unit")) {
                    throw new IllegalArgumentException("Blank serial names are prohibited");
                }
                if (kind.equals(StructureKind.CLASS.INSTANCE)) {
                    throw new IllegalArgumentException(
                        "For StructureKind.CLASS please use 'buildClassSerialDescriptor' instead");
                }
                DescriptorBuilder builder = new DescriptorBuilder("kotlin.Unit");
                // Builds an object descriptor for kotlin.Unit with no type parameters; its element
                // count is read from the builder's element list.
                return new BuiltDescriptor(
                    "kotlin.Unit",
                    kind,
                    builder.elements.size(),
                    ArraysKt.toList(typeParams),
                    builder);
            case 8:
                return Platform_commonKt.compactArray(new java.util.ArrayList(0));
            case 9:
                // One permit and none already acquired, so only one holder at a time gets past
                // acquire.
                return SemaphoreKt.Semaphore(1, 0);
            case 10:
                return new NullableSerializer(StringSerializer.INSTANCE);
            case 11:
                return new NullableSerializer(StringSerializer.INSTANCE);
            case 12:
                return new NullableSerializer(StringSerializer.INSTANCE);
            case 13:
                return new NullableSerializer(StringSerializer.INSTANCE);
            case 14:
                // Starts a nested chain: selector 20 supplies the TaskDetails serializer, and 21
                // builds a further NamedSerializer that in turn points at 24 and 25.
                return new NamedSerializer(
                    "BaseDirectory",
                    new ProviderSwitch(20),
                    new ProviderSwitch(21));
            case 15:
                return TaskState.Companion.serializer();
            case 16:
                return new ArrayListSerializer(StringSerializer.INSTANCE);
            case 17:
                return new NullableSerializer(StringSerializer.INSTANCE);
            case 18:
                return new NullableSerializer(StringSerializer.INSTANCE);
            case 19:
                return TaskInfo.Companion.serializer();
            case 20:
                return TaskDetails.Companion.serializer();
            case 21:
                return new NamedSerializer(
                    "TaskStatus",
                    new ProviderSwitch(24),
                    new ProviderSwitch(25));
            case 22:
                return TaskState.Companion.serializer();
            case 23:
                return new NullableSerializer(StringSerializer.INSTANCE);
            case 24:
                // Selector 26 yields Unit, and selector 27 has no case, so it returns Boolean.TRUE
                // from the default branch.
                return new NamedSerializer(
                    "Updates",
                    new ProviderSwitch(26),
                    new ProviderSwitch(27));
            case 25:
                // Returns a provider rather than the reflected method; the case 2 lookup runs only
                // when that provider is invoked.
                return new ProviderSwitch(2);
            case 26:
                return Unit.INSTANCE;
            default:
                return Boolean.TRUE;
        }
    }

    public ProviderSwitch(Object owner, int selector) {
        this.selector = selector;
    }
}
