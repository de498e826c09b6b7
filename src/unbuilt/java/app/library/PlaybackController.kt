package app.library

    @Composable
    fun showSteps(state: Step, action: (Step) -> Unit) {
        Row(Modifier
            .fillMaxWidth()
            .height(58.dp)
            .withGradientBorder(22.dp, 0.06f, 0.9f),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically) {
            // One column per Step entry in declaration order. Weight 1f splits the width evenly
            // among them.
            Step.entries.forEach { step ->
                val on = state == step
                Column(Modifier
                    .weight(1f)
                    .clickable { action(step) }
                    .padding(vertical = 6.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Icon(imageVector = step.icon,
                        contentDescription = null,
                        modifier = Modifier.size(22.dp), tint = if (on) ColorDim else subtitleColor)
                    Text(step.label, color = if (on) ColorDim else subtitleColor, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
