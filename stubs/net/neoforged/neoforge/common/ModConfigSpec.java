// Stand-in for NeoForge; the TOML file is read and written by night-config.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
    }

    /**
     * A value that the file lacks, or holds in the wrong form, gets its default, and the file is
     * written back.
     */
    public void load(Path file) throws IOException {
        Files.createDirectories(file.getParent());
        CommentedFileConfig config = CommentedFileConfig.builder(file, TomlFormat.instance()).sync().build();
        config.load();
        for (ConfigValue<?> value : values) {
            if (!value.validator.test(config.get(value.path))) {
                config.set(value.path, value.defaultValue);
            }
            config.setComment(value.path, value.comment);
            value.config = config;
        }
        sectionComments.forEach(config::setComment);
        config.save();
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private String comment;

        /**
         * The comment goes to the next section or value defined.
         */
        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String name) {
            // A dotted name stays one level here; NeoForge's builder splits it into several
            // levels.
            currentPath.add(name);
            if (comment != null) {
                sectionComments.put(List.copyOf(currentPath), comment);
                comment = null;
            }
            return this;
        }

        public Builder pop() {
            return pop(1);
        }

        public Builder pop(int count) {
            for (int i = 0; i < count; i++) {
                currentPath.remove(currentPath.size() - 1);
            }
            return this;
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            return add(new ConfigValue<>(defaultValue, value -> defaultValue.getClass().isInstance(value)), name);
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(defaultValue), name);
        }

        public <T> ConfigValue<List<? extends T>> defineList(String name, List<? extends T> defaultValue, Supplier<T> newElementSupplier, Predicate<Object> elementValidator) {
            return add(new ConfigValue<>(defaultValue, value -> value instanceof List<?> list && list.stream().allMatch(elementValidator)), name);
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            // The comment written for this value lacks the range line that NeoForge adds to a
            // ranged value.
            return add(new IntValue(defaultValue, value -> value instanceof Integer number && number >= min && number <= max), name);
        }

        private <V extends ConfigValue<?>> V add(V value, String name) {
            value.path = new ArrayList<>(currentPath);
            value.path.add(name);
            value.comment = comment;
            comment = null;
            values.add(value);
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values, sectionComments);
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final T defaultValue;
        private final Predicate<Object> validator;
        List<String> path;
        String comment;
        private CommentedFileConfig config;

        ConfigValue(T defaultValue, Predicate<Object> validator) {
            this.defaultValue = defaultValue;
            this.validator = validator;
        }

        @Override
        public T get() {
            if (config == null) {
                throw new IllegalStateException("Cannot get config value before config is loaded: " + path);
            }
            return config.get(path);
        }

        public void set(T value) {
            config.set(path, value);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(int defaultValue, Predicate<Object> validator) {
            super(defaultValue, validator);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean defaultValue) {
            super(defaultValue, value -> value instanceof Boolean);
        }
    }
}
