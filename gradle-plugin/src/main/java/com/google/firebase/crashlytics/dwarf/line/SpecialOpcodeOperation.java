/*
 * Decodes one special opcode into address and line advances, updates the registers and asks for a
 * row to be emitted.
 */
package com.google.firebase.crashlytics.dwarf.line;

import com.google.firebase.crashlytics.internal.io.binary.ByteReader;

import java.io.IOException;

/**
 * Applies a special opcode: advances the op index, address and line, then emits a row.
 */
public class SpecialOpcodeOperation implements LineOperation {

    private final int adjustedOpcode;

    public SpecialOpcodeOperation(int opcode) {
        this.adjustedOpcode = opcode;
    }

    @Override
    public boolean apply(LineProgram program, ByteReader reader) throws IOException {
        LineHeader header = program.header;
        // The opcode minus opcode base splits into an operation advance (the quotient by line
        // range) and a line advance (the remainder plus line base). For example, opcode 50, base
        // 13, range 14, line base -5, one operation per instruction and length 1 give address +2
        // and line +4.
        int operationAdvance = (adjustedOpcode - header.opcodeBase) / header.lineRange;
        int addressAdvance = header.minimumInstructionLength * ((program.registers.opIndex + operationAdvance)
                / header.maximumOperationsPerInstruction);
        int lineAdvance = header.lineBase + (adjustedOpcode - header.opcodeBase) % header.lineRange;

        // The operation index wraps at the maximum operations per instruction, and the overflow
        // goes into the address advance.
        program.registers.opIndex = (program.registers.opIndex + operationAdvance)
                % header.maximumOperationsPerInstruction;
        program.registers.address += addressAdvance;
        program.registers.line += lineAdvance;

        program.registers.basicBlock = false;
        return true;
    }
}
