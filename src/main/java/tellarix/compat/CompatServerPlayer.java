package tellarix.compat;

import com.mojang.authlib.GameProfile;

import io.papermc.paper.event.entity.EntityKnockbackEvent;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import tellarix.EffectiveSettings;
import tellarix.fakeplayer.bot.BotPlayer;
import tellarix.fakeplayer.bot.BotPlayerActionPack;

/**
 * Base for TellaRix's {@link ServerPlayer} subclasses. It ticks the bot's action pack, keeps the
 * player server-authoritative ({@link #isClientAuthoritative()}/{@link #isReceivingWaypoints()})
 * and hands knockback and shield blocking to hooks that the concrete subclasses implement.
 */
public abstract class CompatServerPlayer extends ServerPlayer {
   /**
    * Created once per player and ticked by tick(). It is never replaced, so callers may keep the
    * reference.
    */
   private final BotPlayerActionPack actionPack;
   /**
    * These five fields hold the knockback arguments only while knockback() is running. At all
    * other times they are null, zero or false.
    */
   private DamageSource knockbackSource;
   private float knockbackDamage;
   private boolean knockbackFromEffect;
   private Entity knockbackAttacker;
   private EntityKnockbackEvent.Cause knockbackCause;

   protected CompatServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation clientInfo) {
      super(server, level, profile, clientInfo);
      this.actionPack = new BotPlayerActionPack(this);
   }

   public BotPlayerActionPack botActionPack() {
      return this.actionPack;
   }

   public void tick() {
      // The action pack runs before the vanilla tick, so the actions it queues are processed in
      // the same tick.
      this.actionPack.onUpdate();
      super.tick();
   }

   public boolean isClientAuthoritative() {
      // Returning false keeps movement under server authority, which a bot with no real client
      // relies on.
      return false;
   }

   public boolean isReceivingWaypoints() {
      return false;
   }

   public final void knockback(double strength, double x, double z, DamageSource source, float damage,
         boolean fromEffect, Entity attacker, EntityKnockbackEvent.Cause cause) {
      // The extra arguments are kept for superKnockback while the subclass hook runs.
      this.knockbackSource = source;
      this.knockbackDamage = damage;
      this.knockbackFromEffect = fromEffect;
      this.knockbackAttacker = attacker;
      this.knockbackCause = cause;
      // The finally block clears the captured arguments even if the hook throws. A later
      // superKnockback outside a knockback call then sees defaults instead of a stale attacker.
      try {
         this.vexKnockback(strength, x, z);
      } finally {
         this.knockbackSource = null;
         this.knockbackDamage = 0.0F;
         this.knockbackFromEffect = false;
         this.knockbackAttacker = null;
         this.knockbackCause = null;
      }
   }

   /** Passes the knockback on to the vanilla implementation with the captured source, damage and cause. */
   protected final void superKnockback(double strength, double x, double z) {
      // A null cause becomes UNKNOWN, for example when superKnockback is called outside
      // knockback().
      super.knockback(strength, x, z, this.knockbackSource, this.knockbackDamage, this.knockbackFromEffect,
         this.knockbackAttacker, this.knockbackCause == null ? EntityKnockbackEvent.Cause.UNKNOWN : this.knockbackCause);
   }

   /** Hook receiving the knockback strength and direction. */
   protected abstract void vexKnockback(double strength, double x, double z);

   protected final void blockUsingItem(ServerLevel level, LivingEntity attacker, DamageSource source, float damage) {
      // Only the level and attacker reach the hook. The source and damage are dropped here.
      this.vexBlockUsingItem(level, attacker);
   }

   /** Hook called when an attack is blocked with the used item. */
   protected abstract void vexBlockUsingItem(ServerLevel level, LivingEntity attacker);

   public boolean hurtServer(ServerLevel serverLevel, DamageSource damageSource, float amount) {
      return this.vexHurtServer(serverLevel, damageSource, amount);
   }

   /** Hook for server damage. The default defers to vanilla. */
   protected boolean vexHurtServer(ServerLevel serverLevel, DamageSource damageSource, float amount) {
      return super.hurtServer(serverLevel, damageSource, amount);
   }

   public ItemStack getItemBlockingWith() {
      if (this.isUsingItem()) {
         ItemStack use = this.getUseItem();
         if (use.has(DataComponents.BLOCKS_ATTACKS)) {
            // An item on cooldown returns null straight away and does not fall back to the vanilla
            // check.
            if (this.getCooldowns().isOnCooldown(use)) {
               return null;
            }
            // Non-bot players get Integer.MAX_VALUE, so the delay is always met. A bot with
            // shieldUpTicks 3 against blockDelayTicks 5 gets null.
            int up = this instanceof BotPlayer bp ? bp.shieldUpTicks() : Integer.MAX_VALUE;
            return up >= use.get(DataComponents.BLOCKS_ATTACKS).blockDelayTicks() ? use : null;
         }
      }
      // Reached when no item is in use or the used item lacks BLOCKS_ATTACKS.
      return super.getItemBlockingWith();
   }

   public boolean isInWaterOrRain() {
      if (super.isInWaterOrRain()) {
         return true;
      }
      // A used or held trident counts as wet when riptideAnywhere is enabled for this player
      ItemStack trident = this.isUsingItem() ? this.getUseItem() : this.getMainHandItem().is(Items.TRIDENT) ? this.getMainHandItem() : this.getOffhandItem();
      // Settings are looked up per player by profile name.
      return trident.is(Items.TRIDENT) && EffectiveSettings.of(this.getGameProfile().name()).riptideAnywhere();
   }
}
