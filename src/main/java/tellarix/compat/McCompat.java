package tellarix.compat;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.triggers.CriteriaTriggers;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.minecart.MinecartTNT;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.InstrumentComponent;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.TeamColor;

/**
 * The abstraction point between the rest of the TellaRix codebase and the Minecraft version it is
 * compiled for ({@link #MC_VERSION}).
 *
 * <p>Vanilla calls whose form differs between Minecraft versions are gathered here, so the rest of
 * the code calls them through one place.
 */
public final class McCompat {
   /** The version this copy of the mod is compiled for. */
   public static final String MC_VERSION = "26.2";

   /**
    * Static helpers only; this class is never instantiated.
    */
   private McCompat() {
   }

   // The scoreboard tags of an entity.
   public static Set<String> tags(Entity entity) {
      return entity.entityTags();
   }

   // The stained glass pane of a colour, looked up by name; plain glass pane if none is registered.
   public static Item pane(DyeColor dye) {
      // A red dye yields the id "red_stained_glass_pane" in the default namespace.
      return byId(dye.getSerializedName() + "_stained_glass_pane", Items.GLASS_PANE);
   }

   private static Item byId(String path, Item fallback) {
      // An unregistered id returns the fallback instead of throwing, so callers never get null.
      return BuiltInRegistries.ITEM.getOptional(Identifier.withDefaultNamespace(path)).orElse(fallback);
   }

   // Interacts with an entity at a hit position.
   public static InteractionResult interactAt(Entity target, Player who, Vec3 hit, InteractionHand hand) {
      return target.interact(who, hand, hit);
   }

   // Makes a player interact with an entity at a hit position.
   public static InteractionResult interactOn(Player who, Entity target, InteractionHand hand, Vec3 hit) {
      return who.interactOn(target, hand, hit);
   }

   // Copies of the non-empty stacks held by a container component.
   public static List<ItemStack> nonEmptyItems(ItemContainerContents box) {
      // The list holds copies, so changing them leaves the component untouched. Empty slots are
      // left out.
      return box.nonEmptyItemCopyStream().toList();
   }

   // Team colour and prefix helpers.
   public static void setTeamColour(PlayerTeam team, ChatFormatting colour) {
      team.setColor(teamColour(colour));
   }

   public static boolean teamColourIs(PlayerTeam team, ChatFormatting colour) {
      return team.getColor().equals(teamColour(colour));
   }

   public static void setTeamPrefix(PlayerTeam team, Component prefix) {
      team.setPlayerPrefix(prefix);
   }

   // ChatFormatting and TeamColor are parallel enums over the shared named formats, so the bridge is
   // by name. A formatting without a matching team colour maps to none.
   private static Optional<TeamColor> teamColour(ChatFormatting colour) {
      // A null formatting gives an empty Optional. setTeamColour then passes that empty value on,
      // and teamColourIs then matches a team whose colour is empty.
      if (colour == null) return Optional.empty();
      for (TeamColor candidate : TeamColor.VALUES) {
         // This is a linear scan matching the enum constant name exactly. The first match wins.
         if (candidate.name().equals(colour.name())) return Optional.of(candidate);
      }
      return Optional.empty();
   }

   // The item particle for the item of a stack.
   public static ItemParticleOption itemParticle(ItemStack stack) {
      return new ItemParticleOption(ParticleTypes.ITEM, stack.getItem());
   }

   // Whether an entity type is the player type.
   public static boolean isPlayerType(EntityType<?> type) {
      // Identity comparison is enough because entity types are registry singletons.
      return type == EntityTypes.PLAYER;
   }

   // An entity type's membership in a tag, tested on its built-in registry holder.
   public static boolean entityTypeIs(EntityType<?> type, TagKey<EntityType<?>> tag) {
      return type.builtInRegistryHolder().is(tag);
   }

   // The lightning bolt entity type.
   public static EntityType<LightningBolt> lightningBolt() {
      return EntityTypes.LIGHTNING_BOLT;
   }

   // The dye item of a colour, AIR if none is registered.
   public static Item dye(DyeColor colour) {
      // AIR is the "none" marker, so callers must check for it rather than null.
      return byId(colour.getSerializedName() + "_dye", Items.AIR);
   }

   // The shulker box of a colour; a null colour gives the undyed box.
   public static Item shulkerBox(DyeColor colour) {
      // The null check comes first because getSerializedName cannot be called on null.
      return colour == null ? Items.SHULKER_BOX : byId(colour.getSerializedName() + "_shulker_box", Items.SHULKER_BOX);
   }

   // Sends a system message, shown over the hotbar when overlay is true.
   public static void sendMessage(ServerPlayer to, Component text, boolean overlay) {
      to.sendSystemMessage(text, overlay);
   }

   // Fire the vanilla "entity hurt player" / "player hurt entity" advancement criteria directly.
   public static void triggerEntityHurtPlayer(ServerPlayer victim, DamageSource source, float rawDamage, float blockedDamage, boolean blocked) {
      CriteriaTriggers.ENTITY_HURT_PLAYER.trigger(victim, source, rawDamage, blockedDamage, blocked);
   }

   public static void triggerPlayerHurtEntity(ServerPlayer attacker, Entity victim, DamageSource source, float rawDamage, float dealtDamage, boolean blocked) {
      CriteriaTriggers.PLAYER_HURT_ENTITY.trigger(attacker, victim, source, rawDamage, dealtDamage, blocked);
   }

   // The registry key path of a stack's instrument, or null if the stack has none.
   public static String instrumentId(ItemStack stack) {
      if (stack == null || stack.isEmpty()) return null;
      InstrumentComponent c = stack.get(DataComponents.INSTRUMENT);
      if (c == null) return null;
      // Only the path is returned, without the namespace. For example "minecraft:ponder_goat_horn"
      // gives "ponder_goat_horn". A holder with no registry key gives null.
      return c.instrument().unwrapKey().map(k -> k.identifier().getPath()).orElse(null);
   }

   // Detaches a player's advancement trigger listeners; resumeAdvancementTriggers reloads them from the
   // server's advancement tree.
   public static void stopAdvancementTriggers(ServerPlayer p) {
      // Until resumeAdvancementTriggers is called, the player's advancement criteria are not
      // triggered.
      p.getAdvancements().clearTriggers();
   }

   public static void resumeAdvancementTriggers(ServerPlayer p, MinecraftServer server) {
      // This rebuilds the listeners from the server's current advancement tree.
      p.getAdvancements().reload(server.getAdvancements());
   }

   // Swings the entity's arm.
   public static void swing(LivingEntity e, InteractionHand hand) {
      e.swing(hand);
   }

   // Whether a swing is in progress whose swingTime has not advanced yet, i.e. one that just began.
   public static boolean justSwung(LivingEntity e) {
      // swingTime is at most 0 only on the tick the swing started, and it rises after that.
      return e.swinging && e.swingTime <= 0;
   }

   // The ticks left in an entity's invulnerability window after a hit.
   public static int invulnerableTime(Entity e) {
      return e.invulnerableTime;
   }

   public static void setInvulnerableTime(Entity e, int ticks) {
      // The value is written as given, with no clamping.
      e.invulnerableTime = ticks;
   }

   /* Player drop and inventory put-back helpers. */
   public static ItemEntity drop(Player p, ItemStack s, boolean around) { return p.drop(s, around); }

   /**
    * withThrower controls whether the dropped item records the player as its thrower.
    */
   public static ItemEntity drop(Player p, ItemStack s, boolean around, boolean withThrower) { return p.drop(s, around, withThrower); }

   /**
    * Puts the stack back in the inventory; whatever does not fit is handled by vanilla.
    */
   public static void placeBack(Inventory inv, ItemStack s) { inv.placeItemBackInInventory(s); }

   // Whether a block state blocks movement.
   public static boolean blocksMotion(BlockState s) { return s.blocksMotion(); }

   // Flags an entity so that its changed velocity is sent to clients.
   public static void markVelocityDirty(Entity e) { e.hurtMarked = true; }

   // Toggles an entity's damage immunity.
   public static void setInvulnerable(Entity e, boolean on) {
      e.setInvulnerable(on);
   }

   // Creates a TNT minecart from the registered "tnt_minecart" entity type.
   public static MinecartTNT newTntMinecart(Level level) {
      // orElseThrow throws NoSuchElementException if "tnt_minecart" is not registered. The cast is
      // unchecked.
      EntityType<MinecartTNT> type = (EntityType<MinecartTNT>) BuiltInRegistries.ENTITY_TYPE
         .getOptional(Identifier.withDefaultNamespace("tnt_minecart")).orElseThrow();
      return new MinecartTNT(type, level);
   }
}
