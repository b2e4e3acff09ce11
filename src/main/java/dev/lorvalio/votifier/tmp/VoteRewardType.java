/*
 * Gives each kind of vote reward a namespaced id and links it to that reward class's map codec,
 * then builds one dispatch codec that reads or writes any VoteReward by handling its type field
 * first and then the fields of the matching reward codec.
 */
package dev.lorvalio.votifier.tmp;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import dev.lorvalio.votifier.VotifierNext;
import dev.lorvalio.votifier.reward.type.ChatReward;
import dev.lorvalio.votifier.reward.type.CommandReward;
import dev.lorvalio.votifier.reward.type.ItemReward;
import dev.lorvalio.votifier.reward.type.VoteReward;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.StringRepresentable;

public enum VoteRewardType implements StringRepresentable {
    ITEM("item", () -> ItemReward.CODEC),
    COMMAND("command", () -> CommandReward.CODEC),
    CHAT("chat", () -> ChatReward.CODEC);

    private final ResourceLocation id;
    /**
     * Held as a supplier so each reward class's CODEC field is read only when getCodec is called,
     * not while the enum constants are being built.
     */
    private final Supplier<MapCodec<? extends VoteReward>> codec;

    VoteRewardType(String id, Supplier<MapCodec<? extends VoteReward>> codec) {
        this.id = VotifierNext.id(id);
        this.codec = codec;
    }

    public ResourceLocation getId() {
        return id;
    }

    public static VoteRewardType byId(ResourceLocation id) {
        for(var type : values()) {
            if(type.id.equals(id)) {
                return type;
            }
        }
        // Thrown for any id that matches none of the three constants; VOTE_REWARD_CODEC calls this
        // during encoding with the reward's getType value.
        throw new IllegalArgumentException("Unknown reward type: " + id);
    }

    public MapCodec<? extends VoteReward> getCodec() {
        return this.codec.get();
    }

    /**
     * Types are read and written by getSerializedName, so the stored text is the full id string
     * rather than the enum constant name.
     */
    public static final Codec<VoteRewardType> TYPE_CODEC = StringRepresentable.fromEnum(VoteRewardType::values);
    public static final Codec<VoteReward> VOTE_REWARD_CODEC = TYPE_CODEC.dispatch(reward -> byId(reward.getType()), VoteRewardType::getCodec);

    @Override
    public String getSerializedName() {
        return this.id.toString();
    }
}
