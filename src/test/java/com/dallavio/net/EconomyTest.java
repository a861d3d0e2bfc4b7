/*
 * Drives the economy module through StandIn command scripts and checks the text it prints. Each
 * test makes a server in the temporary folder, sometimes writes modules/economy.yml first, starts
 * it, and runs lines such as "join Ana" or "Ana /pay Ben 10". has only asks that every fragment
 * appears somewhere in the returned output, so the order of fragments is not checked. The field s
 * comes from PluginTest, which stops whatever server is left in it after each test.
 */
package com.dallavio.net;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class EconomyTest extends PluginTest {
    @Test
    void balanceShowsCashBankAndTotalInTheConfiguredFormat() throws Exception {
        // A cash balance of 1500 prints as 1.5K. The custom m suffix turns a bank of 2,500,000
        // into 2.5 millones, and the total of 2,501,500 rounds to the same text.
        s = new StandIn(dir).config("modules/economy.yml", "starting-cash: 1500\nstarting-bank: 2500000\nformat:\n  m: ' millones'\n");
        has(s.start().run("join Ana", "Ana /balance"), "Efectivo: 1.5K", "Banco: 2.5 millones", "Total: 2.5 millones");
        // The rewritten file takes effect only after /dallavio reload, which needs op. With format
        // disabled, the same 1500 prints with two decimals, and /money answers like /balance.
        s.config("modules/economy.yml", "starting-cash: 1500\nformat:\n  enabled: false\n");
        has(s.run("op Ana", "Ana /dallavio reload", "Ana /money"), "Efectivo: 1500.00");
    }

    @Test
    void payMovesCashAndRefusesWrongInput() throws Exception {
        s = new StandIn(dir);
        s.start().run("join Ana", "join Ben");
        // Each bad line hits one check: paying yourself, a non-number, zero, a negative, NaN, more
        // than the 100 starting cash, and an offline player. The last payment fails because Ben
        // has just turned transfers off.
        String out = s.run("Ana /pay Ana 10", "Ana /pay Ben abc", "Ana /pay Ben 0", "Ana /pay Ben -5", "Ana /pay Ben NaN",
                "Ana /pay Ben 101", "Ana /pay Zed 10", "Ben /transfer toggle", "Ana /pay Ben 10");
        has(out, "No puedes pagarte a ti mismo.", "No tienes suficiente dinero.", "El jugador Zed no está en línea.",
                "[Ben] [Dallavio] Ya no recibirás transferencias.", "Ben tiene las transferencias desactivadas.");
        // split gives five pieces only when the phrase occurs four times, once each for abc, 0, -5
        // and NaN.
        assertTrue(out.split("Cantidad inválida").length == 5, out);
        // With transfers back on, 30 moves from Ana's 100 to Ben's 100, leaving 70 and 130.
        has(s.run("Ben /transfer toggle", "Ana /pay Ben 30", "Ana /money", "Ben /money"),
                "Ahora puedes recibir transferencias.", "[Ana] [Dallavio] Enviaste 30 a Ben.", "[Ben] [Dallavio] Recibiste 30 de Ana.",
                "[Ana]   Efectivo: 70", "[Ben]   Efectivo: 130");
        has(s.run("Ben /transfer", "tab Ana /pay ", "tab Ana /deposite a"), "Uso: /transfer toggle", "[tab] Ana, Ben", "[tab] all");
    }

    @Test
    void bankWithdrawAndDepositMoveMoneyBetweenCashAndBank() throws Exception {
        s = new StandIn(dir);
        s.start().run("join Ana");
        // Depositing 40 leaves 60 cash. Withdrawing 50 fails against a bank of 40, xyz is
        // rejected, and 15 comes back, giving 75 cash and 25 in the bank.
        has(s.run("Ana /deposite 40", "Ana /bank", "Ana /bank withdraw 50", "Ana /bank withdraw xyz", "Ana /bank withdraw 15"),
                "Depositaste 40 en el banco.", "Saldo en el banco: 40", "No tienes suficiente dinero.", "Cantidad inválida.", "Retiraste 15 del banco.");
        // all moves the whole 75 of cash, so cash becomes 0 and the bank 100.
        has(s.run("Ana /deposite all", "Ana /money"), "Depositaste 75 en el banco.", "Efectivo: 0", "Banco: 100");
        // With no cash left, depositing all is refused, while withdrawing all returns the whole
        // 100.
        has(s.run("Ana /deposite all", "Ana /bank withdraw all", "Ana /money"), "No tienes suficiente dinero.", "Retiraste 100 del banco.", "Efectivo: 100");
    }

    @Test
    void ecoNeedsTheAdminPermission() throws Exception {
        s = new StandIn(dir);
        s.start().run("join Ana", "join Ben");
        has(s.run("Ben /eco set Ana 5"), "[Ben] [Dallavio] No tienes permiso para hacer eso.");
        // Ana goes to 5, then up to 25. Removing 100 is expected to leave her at 0, not below
        // zero.
        has(s.run("perm Ben dallavio.economy.admin", "Ben /eco set Ana 5", "Ben /eco add Ana 20", "Ben /eco remove Ana 100",
                        "Ben /eco add Ana -1", "Ben /eco add Zed 1", "Ana /money", "tab Ben /eco s", "tab Ben /eco set A"),
                "El dinero de Ana ahora es 5.", "[Ana] [Dallavio] Recibiste 20.", "Quitaste 100 a Ana.", "Cantidad inválida.",
                "El jugador Zed no está en línea.", "[Ana]   Efectivo: 0", "[tab] set", "[tab] Ana");
    }

    @Test
    void salaryIsPaidOnItsIntervalAndCappedByMaxBalance() throws Exception {
        // Starting at 90 with a cap of 100, one salary of 25 would reach 115, so the balance is
        // expected to stop at 100.
        s = new StandIn(dir).config("modules/economy.yml", "starting-cash: 90\nmax-balance: 100\nsalary:\n  amount: 25\n  interval-minutes: 1\n");
        s.start().run("join Ana");
        // One minute is 1200 ticks, so nothing is paid after 1199 ticks and the next tick pays.
        String out = s.run("tick 1199");
        assertFalse(out.contains("salario"), out);
        has(s.run("tick 1", "Ana /money"), "Cobraste tu salario de 25.", "Efectivo: 100");
        assertFalse(s.run("tick 1200").contains("salario"));
        s.stop();
        // A fresh folder uses the default settings with 100 cash. With interval-minutes 0, the
        // first payment is expected after 40 ticks, giving 107.
        s = new StandIn(dir.resolve("b")).config("modules/economy.yml", "salary:\n  amount: 7\n  interval-minutes: 0\n");
        s.start().run("join Ana", "tick 39");
        has(s.run("tick 1", "Ana /money"), "Cobraste tu salario de 7.", "Efectivo: 107");
    }

    @Test
    void deathTakesThePenaltyRewardsTheKillerAndBroadcastsTheMessage() throws Exception {
        s = new StandIn(dir).config("modules/economy.yml", "death-penalty:\n  percent-normal: 10\n  percent-killed: 20\n  killer-reward-percent: 50\n");
        s.start().run("join Ana", "join Ben");
        // Ana loses 20 percent of 100 and Ben gains half of it, 10, reaching 110. An empty hand is
        // named Manos.
        has(s.run("death Ana Ben"), "[broadcast] Ana fue asesinado por Ben con Manos.", "[Ana] [Dallavio] Perdiste 20 al morir.",
                "[Ben] [Dallavio] Ganaste 10 por matar a Ana.");
        // Ana, now at 80, loses 16 and Ben gains 8 to reach 118. The material name is shown in
        // sentence case.
        has(s.run("hand Ben DIAMOND_SWORD", "death Ana Ben"), "con Diamond sword.", "Perdiste 16 al morir.");
        // Deaths with no killer take 10 percent: 11.8 of 118 leaves 106.2, then 10.62 leaves
        // 95.58, so cash keeps its fractions.
        has(s.run("death Ben fall", "death Ben", "Ben /money"), "[broadcast] Ben cayó desde muy alto.", "Perdiste 11.8 al morir.",
                "[broadcast] Ben murió.", "Perdiste 10.62 al morir.", "Efectivo: 95.58");
    }

    @Test
    void balancesAreWrittenOnQuitAndStopAndComeBack() throws Exception {
        s = new StandIn(dir);
        // Quitting writes Ben's balance at once, so the file already holds 140 while the server is
        // still running.
        s.start().run("join Ana", "join Ben", "Ana /pay Ben 40", "quit Ben");
        assertTrue(Files.readString(dir.resolve("plugins/DallavioCore/data/data_economy.yml")).contains("cash: 140.0"));
        // Ana's 50 cash and 10 bank are written by stop, and a new server on the same folder reads
        // them back.
        s.run("Ana /deposite 10");
        s.stop();
        s = new StandIn(dir);
        has(s.start().run("join Ana", "join Ben", "Ana /money", "Ben /money"), "[Ana]   Efectivo: 50", "[Ana]   Banco: 10", "[Ben]   Efectivo: 140");
    }

    @Test
    void vaultProviderIsRegisteredAndAnswersOtherPlugins() throws Exception {
        s = new StandIn(dir, "Vault");
        has(s.start().run(), "Registrado como proveedor de Vault Economy.");
        s.run("join Ana");
        // A withdrawal of 30 from 100 gives 70 and a deposit of 5 gives 75, so has 76 is false. A
        // name and the player: prefix reach the same account.
        has(s.run("vault withdraw Ana 30", "vault deposit player:Ana 5", "vault has Ana 76", "vault balance player:Ana", "Ana /money"),
                "withdraw Ana 30 -> SUCCESS amount=30.0 balance=70.0", "deposit player:Ana 5 -> SUCCESS amount=5.0 balance=75.0",
                "has Ana 76 -> false", "balance player:Ana -> 75.0", "Efectivo: 75");
        // Failures report the requested amount and the unchanged balance. An unknown player
        // reports a balance of 0.
        has(s.run("vault withdraw Ana -1", "vault withdraw Ana 500", "vault deposit Zed 5", "vault balance Zed"),
                "FAILURE amount=-1.0 balance=75.0 error=Cantidad negativa no permitida.",
                "FAILURE amount=500.0 balance=75.0 error=Saldo insuficiente.", "FAILURE amount=5.0 balance=0.0 error=Jugador no encontrado.",
                "balance Zed -> 0.0");
        s.stop();
        s = new StandIn(dir.resolve("b"));
        has(s.start().run("vault balance Ana"), "Vault no encontrado", "[vault] no Economy registered");
    }

    @Test
    void placeholdersResolveThroughTheExpansion() throws Exception {
        s = new StandIn(dir, "PlaceholderAPI").config("modules/economy.yml", "starting-cash: 1500\nstarting-bank: 20\n");
        has(s.start().run(), "Hook con PlaceholderAPI: ✔");
        // The TOTAL key in capitals still resolves, to 1520 as 1.52K. The raw bank stays
        // unformatted, and an unknown key is left in the text.
        has(s.run("join Ana", "join Ben", "papi Ana %dallavio_cash% %dallavio_bank_raw% %dallavio_TOTAL% %dallavio_player% %dallavio_online% %dallavio_clan% %dallavio_nada%"),
                "[papi] 1.5K 20.0 1.52K Ana 2 Sin clan %dallavio_nada%");
    }
}
